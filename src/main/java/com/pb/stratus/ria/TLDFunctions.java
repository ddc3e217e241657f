package com.pb.stratus.ria;

import java.io.InputStream;
import java.util.Properties;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * Provides Tag Library Definition (TLD) helper methods.
 */
public class TLDFunctions {

    private static String baseUrl = null;

    private static final String PROP_FILE =
            // Files found under WEB-INF will not be publicly accessible:
            "/WEB-INF/ria-examples.properties";

    private static boolean attempt = false;

    private static void setExplicitBaseURL(PageContext ctx) {
        try {
            // Set before reading, so a missing or unreadable file is tried only once per class
            // load.
            attempt = true;
            InputStream is =
                    ctx.getServletContext().getResourceAsStream(PROP_FILE);
            Properties properties = new Properties();
            // Without the file the stream is null and load throws; the catch leaves baseUrl null.
            properties.load(is);
            is.close();
            baseUrl = (String) properties.get("baseUrl");

        } catch (Exception e) {

            System.out.println("Failed to read from " + PROP_FILE + " file." +
                    e.getMessage());
        }
    }

    /**
     * Return server base URL
     * 
     * @return a {@code String} containing the configured base URL, or else the
     *         protocol, the server's host name and, unless it is 80, the port
     *         number
     */
    public static synchronized String getBaseUrl(PageContext ctx) {
        if (!attempt) {
            setExplicitBaseURL(ctx);
        }
        String url = "";
        if (baseUrl == null) {
            ServletRequest request = ctx.getRequest();
            StringBuilder b = new StringBuilder(request.getScheme());
            b.append("://").append(request.getServerName());
            int port = request.getServerPort();
            // Only port 80 is left out.
            if (port != 80) {
                b.append(":").append(port);
            }
            url = b.toString();
        }
        else {
            url = baseUrl;
        }

        return url;
    }
}
