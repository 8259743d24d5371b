package cn.obdara.deprecated.upload.auth;

/**
 * Old auth scheme settings; nothing reads its content.
 */
public class Edgegrid {
}
