/*
 * Holds the HTTP method names and the paths placed after the project id, plus the endpoint and
 * auth URLs that a static initializer reads once from a classpath properties file when the class
 * is first used.
 */
package io.growing.marketing.api;

import io.growing.marketing.api.util.IOUtils;

import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 管理系统属性 URL， Endpoint 等
 */
public final class Constants {
    private static final Logger LOG = LoggerFactory.getLogger(Constants.class);
    private static Properties properties = new Properties();
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";
    public static final String GET = "GET";
    public static final String INAPP_MESSAGE_SUBURL = "/meta/marketing_in_app_messages";
    public static final String MEDIA_SUBURL = "/meta/marketing_medias";
    public static final String PUSH_MESSAGE_SUBURL = "/meta/marketing_push";

    public static final String ENDPOINT_URL;
    public static final String AUTH_URL;

    static {
        // The file is looked up from the classpath root; if it is absent the stream is null, load
        // throws, and the catch only logs it.
        InputStream in = Constants.class.getResourceAsStream("/marketing_api_java_client_config.properties");
        try {
            properties.load(in);
        } catch (Exception e) {
            LOG.error("文件不可读取", e);
        } finally {
            IOUtils.closeQuietly(in);
        }
        // Both URLs stay null for good when loading failed or a key is missing, since they are
        // final.
        ENDPOINT_URL = properties.getProperty("ENDPOINT_URL");
        AUTH_URL = properties.getProperty("AUTH_URL");
    }
}
