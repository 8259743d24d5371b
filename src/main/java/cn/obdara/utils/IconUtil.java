/*
 * Holds icons loaded from classpath resources under /icons, one static field each, plus a nested
 * class that picks an icon for an HTTP method. Each icon is loaded once, when its class is
 * initialized, and is shared by every caller afterwards.
 */
package cn.obdara.utils;

import cn.obdara.common.method.HttpMethod;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/**
 * Every path is passed to IconLoader.getIcon together with IconUtil.class, so resources are looked
 * up through this class rather than through the caller's class.
 */
public class IconUtil {

    /**
     * The fields from here down to SEND are not final, so any code can swap an icon, and every
     * later reader sees the new one.
     */
    public static Icon FOLDER = IconLoader.getIcon("/icons/folder.png", IconUtil.class);

    public static Icon PROJECT = IconLoader.getIcon("/icons/project.png", IconUtil.class);

    public static Icon SHOW_LIB = IconLoader.getIcon("/icons/showLib.svg", IconUtil.class);

    public static Icon REMINDER = IconLoader.getIcon("/icons/reminder.svg", IconUtil.class);

    public static Icon JUMP = IconLoader.getIcon("/icons/jump.svg", IconUtil.class);

    public static Icon TREE_SEARCH = IconLoader.getIcon("/icons/tree-search.svg", IconUtil.class);

    public static Icon TO_TREE = IconLoader.getIcon("/icons/toServiceTree.png", IconUtil.class);

    public static Icon UPLOAD = IconLoader.getIcon("/icons/upload.svg", IconUtil.class);

    public static Icon COPY = IconLoader.getIcon("/icons/copy.svg", IconUtil.class);

    public static Icon SAVE = IconLoader.getIcon("/icons/save.svg", IconUtil.class);

    public static Icon HISTORY = IconLoader.getIcon("/icons/history.svg", IconUtil.class);

    public static Icon DELETE_GC = IconLoader.getIcon("/icons/delete.svg", IconUtil.class);

    public static Icon SEND = IconLoader.getIcon("/icons/send.svg", IconUtil.class);

    /**
     * From here on the fields are final and cannot be reassigned.
     */
    public static final Icon ENV_SETTING = IconLoader.getIcon("/icons/envSetting.svg", IconUtil.class);

    public static final Icon NAVIGATION = IconLoader.getIcon("/icons/navigation.svg", IconUtil.class);
    public static final Icon REFRESH = IconLoader.getIcon("/icons/refresh.svg", IconUtil.class);
    public static final Icon COLLAPSEALL = IconLoader.getIcon("/icons/collapseall.svg", IconUtil.class);
    public static final Icon EXPANDALL = IconLoader.getIcon("/icons/expandall.svg", IconUtil.class);

    public static final Icon SAVERECORD = IconLoader.getIcon("/icons/saveRecord.svg", IconUtil.class);
    public static final Icon SETTING = IconLoader.getIcon("/icons/setting.svg", IconUtil.class);
    public static final Icon CONTACT_US = IconLoader.getIcon("/icons/contact-us.svg", IconUtil.class);
    public static final Icon SEARCH = IconLoader.getIcon("/icons/search.svg", IconUtil.class);
    public static final Icon BEAUTIFY = IconLoader.getIcon("/icons/beautify.svg", IconUtil.class);
    public static final Icon CREATE_API = IconLoader.getIcon("/icons/createApi.svg", IconUtil.class);
    public static final Icon UPDATE = IconLoader.getIcon("/icons/update.svg", IconUtil.class);
    public static final Icon NEW_FOLDER = IconLoader.getIcon("/icons/newFolder.svg", IconUtil.class);

    public static final Icon PARAM = IconLoader.getIcon("/icons/param.svg", IconUtil.class);

    public static final Icon LEFT_RIGHT = IconLoader.getIcon("/icons/leftright.svg", IconUtil.class);

    public static final Icon UP_DOWN = IconLoader.getIcon("/icons/updown.svg", IconUtil.class);

    public static final Icon THREE_LAYERS = IconLoader.getIcon("/icons/threeLayers.svg", IconUtil.class);

    public static final Icon DOWNLOAD = IconLoader.getIcon("/icons/download.svg", IconUtil.class);

    public static final Icon PULL = IconLoader.getIcon("/icons/pull.svg", IconUtil.class);

    public static final Icon PUSH = IconLoader.getIcon("/icons/push.svg", IconUtil.class);

    public static final Icon GROUP = IconLoader.getIcon("/icons/group.svg", IconUtil.class);

    public static final Icon DROP_DOWN = IconLoader.getIcon("/icons/dropDown.svg", IconUtil.class);

    public static final Icon APIPOST_NOT_SHOW_LIB = IconLoader.getIcon("/icons/apipostNotShowLib.svg", IconUtil.class);
    public static final Icon ECHO_NOT_SHOW_LIB = IconLoader.getIcon("/icons/echoNotShowLib.svg", IconUtil.class);

    /**
     * METHOD is initialized separately from IconUtil, so its method icons load on the first call
     * to get or the first access to one of its fields, not when the outer icons load.
     */
    public static class METHOD {

        /**
         * Maps a method to its icon by testing constants in a fixed order; for example, HEAD
         * returns the HEAD icon and PATCH returns the PATCH icon.
         */
        public static Icon get(HttpMethod method) {
            // The null test must come first, because calling equals on a null method would throw;
            // null maps to UNDEFINED.
            if (method == null) {
                return UNDEFINED;
            } else if (method.equals(HttpMethod.GET)) {
                return GET;
            } else if (method.equals(HttpMethod.POST)) {
                return POST;
            } else if (method.equals(HttpMethod.PUT)) {
                return PUT;
            } else if (method.equals(HttpMethod.DELETE)) {
                return DELETE;
            } else if (method.equals(HttpMethod.PATCH)) {
                return PATCH;
            } else if (method.equals(HttpMethod.HEAD)) {
                return HEAD;
            } else if (method.equals(HttpMethod.OPTIONS)) {
                return OPTIONS;
            } else if (method.equals(HttpMethod.TRACE)) {
                return TRACE;
            } else if (method.equals(HttpMethod.CONNECT)) {
                return CONNECT;
            } else if (method.equals(HttpMethod.REQUEST)) {
                // REQUEST has no icon of its own and shares UNDEFINED with null.
                return UNDEFINED;
            }
            // Any constant not tested above falls back to the GET icon rather than to UNDEFINED.
            return GET;
        }

        /**
         * Method icons live under /icons/method and, like the first outer group, are not final.
         */
        public static Icon GET = IconLoader.getIcon("/icons/method/get.svg", IconUtil.class);
        public static Icon PUT = IconLoader.getIcon("/icons/method/put.svg", IconUtil.class);
        public static Icon POST = IconLoader.getIcon("/icons/method/post.svg", IconUtil.class);
        public static Icon PATCH = IconLoader.getIcon("/icons/method/patch.svg", IconUtil.class);
        public static Icon DELETE = IconLoader.getIcon("/icons/method/delete.svg", IconUtil.class);
        public static Icon UNDEFINED = IconLoader.getIcon("/icons/method/undefined.svg", IconUtil.class);
        public static Icon HEAD = IconLoader.getIcon("/icons/method/head.svg", IconUtil.class);
        public static Icon OPTIONS = IconLoader.getIcon("/icons/method/options.svg", IconUtil.class);
        public static Icon TRACE = IconLoader.getIcon("/icons/method/trace.svg", IconUtil.class);
        public static Icon CONNECT = IconLoader.getIcon("/icons/method/connect.svg", IconUtil.class);
    }

}
