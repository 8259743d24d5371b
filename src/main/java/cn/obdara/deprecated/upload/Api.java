package cn.obdara.deprecated.upload;

/**
 * Old upload API entry; nothing reads its content.
 */
public class Api {
}
