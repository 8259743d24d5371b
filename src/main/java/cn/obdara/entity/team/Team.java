/*
 * Holds a team and its projects as received from the cloud with snake_case JSON names; the project
 * list starts empty rather than null.
 */
package cn.obdara.entity.team;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class Team {
    @SerializedName("team_id")
    private String teamId;
    private String name;
    private List<Project> project = new ArrayList<>();

    @Data
    public static class Project {
        @SerializedName("project_id")
        private String projectId;
        private String name;
    }
}
