/*
 * Holds the server base address and the relative path of every endpoint the app calls. getUrl
 * turns a path into a full URL by prefixing it with SERVER_HOST. SERVER_HOST is read when getUrl
 * is called, so a replacement set at startup by StartActivity.changeServerHost applies to every
 * later request.
 */
package com.dorlatix.renwoxue;

public class ApiURL {
    // 服务器地址
    public static String SERVER_HOST = "http://203.0.113.10:8080/renwoxue";

    // 上传文件
    public static final String API_FILE_IMAGE = "/upload/image";
    public static final String API_UPLOAD_AVATAR = "/user/upload/avatar";

    public static final String API_USER_LOGIN = "/user/login";
    public static final String API_USER_REGISTER = "/user/register";
    public static final String API_USER_EDIT_PERSONAL_INFO = "/user/editPersonalInfo";
    public static final String API_USER_CHANGE_PASSWORD = "/user/changePassword";
    public static final String API_USER_RESET_PASSWORD = "/user/resetPassword";
    public static final String API_USER_COURSE_JOIN = "/user/course/join";
    public static final String API_USER_COURSE_LIST = "/courseList";
    public static final String API_USER_TEXTBOOK_AUDIT_LIST = "/user/course/joinedList";

    public static final String API_USER_EMAIL_SEND_VERIFY_CODE = "/user/email/sendVerifyCode";
    public static final String API_USER_EMAIL_GET_VERIFY_CODE_TICKET = "/user/email/getVerifyCodeTicket";
    public static final String API_USER_EMAIL_BIND = "/user/email/bind";

    public static final String API_INFO_SCHOOL_NOTICE = "/school/notice";
    public static final String API_INFO_COURSE_NOTICE = "/course/notice";
    public static final String API_INFO_COURSE_TEACHER = "/course/teacher";
    public static final String API_INFO_COURSE_INTRODUCTION = "/course/introduction";
    public static final String API_INFO_SPECIALTY_INTRODUCTION = "/specialty/introduction";
    public static final String API_INFO_ENTERPRISE_INTRODUCTION = "/enterprise/introduction";
    public static final String API_INFO_ABOUT_SCHOOL = "/about/school";

    /**
     * These two paths point at .html pages rather than data endpoints. getUrl still prefixes them
     * the same way.
     */
    public static final String API_HELP = "/help.html";
    public static final String API_SERVICE = "/service.html";

    public static final String API_LEARNING_CLASSROOM_COURSE_DATUM = "/study/course/datum";
    public static final String API_LEARNING_CLASSROOM_COURSE_CATALOGUE = "/course/catalogue";
    public static final String API_LEARNING_DATUM_LIST = "/study/online/classroom";
    public static final String API_LEARNING_VIDEO_LIST = "/study/course/video";
    public static final String API_LEARNING_VOCABULARY_LIST = "/study/course/glossary";
    public static final String API_LEARNING_TEST_LIST = "/study/integration/test";
    public static final String API_LEARNING_TEST_QUESTION = "/study/integration/test/question";
    public static final String API_LEARNING_EXAM_LIST = "/study/mock/exam";
    public static final String API_LEARNING_EXAM_QUESTION = "/study/mock/exam/question";

    public static final String API_LEARNING_SPECIAL_QUESTION = "/study/special/practice/question";
    public static final String API_LEARNING_UNIT_LIST = "/study/special/unitKnowledgeList";
    public static final String API_LEARNING_UPLOAD_SCORE = "/score/publish";

    public static final String API_PLATE_LIST = "/bbs/plate/list";
    public static final String API_POST_LIST = "/bbs/topic/list";
    /**
     * The post-detail constant uses the reply-list path, so a post's detail is requested from that
     * path.
     */
    public static final String API_POST_DETAIL = "/bbs/reply/List";
    public static final String API_RELEASE_POST = "/bbs/topic/publish";
    public static final String API_REPLY_POST = "/bbs/reply/publish";

    public static final String API_USER_SCORE_LIST = "/score/list";

    public static final String API_APP_HOMEPAGE_ROLL_IMAGE = "/app/homePage/rollImage";

    public static String getUrl(String url) {
        if (url.startsWith("/")) {
            url = SERVER_HOST + url;
        }
        return url;
    }
}
