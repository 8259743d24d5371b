// Demo project for the IntelliJ Platform stand-in (stubs/); never compiled.
package com.example.user.common;

public interface ApiPaths {
    String API = "/api";
    String USERS = API + "/users";
    String ROLES = API + "/roles";
}
