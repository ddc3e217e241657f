/*
 * Tests TLDFunctions.getBaseUrl, which builds a URL from the request's scheme, host and port
 * unless /WEB-INF/ria-examples.properties supplies baseUrl.
 */
package com.pb.stratus.ria;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.*;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.jsp.PageContext;

import org.junit.Test;

public class TLDFunctionsTest {

    /**
     * Request reports https, host maps.example and the given port; the bare servlet context mock
     * finds no resources.
     */
    private static PageContext page(int port) {
        ServletRequest request = mock(ServletRequest.class);
        when(request.getScheme()).thenReturn("https");
        when(request.getServerName()).thenReturn("maps.example");
        when(request.getServerPort()).thenReturn(port);
        PageContext ctx = mock(PageContext.class);
        when(ctx.getServletContext()).thenReturn(mock(ServletContext.class));
        when(ctx.getRequest()).thenReturn(request);
        return ctx;
    }

    /**
     * Clears the static attempt flag and cached baseUrl by reflection so each test starts fresh.
     */
    private static void reset() throws Exception {
        for (String name : new String[] {"attempt", "baseUrl"}) {
            Field f = TLDFunctions.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, name.equals("attempt") ? false : null);
        }
    }

    @Test
    public void buildsUrlFromRequestWithoutPropertiesFile() throws Exception {
        reset();
        assertEquals("https://maps.example:8080", TLDFunctions.getBaseUrl(page(8080)));
        PageContext second = page(80);
        // Port 80 is expected to be dropped from the URL, while 8080 above is kept.
        assertEquals("https://maps.example", TLDFunctions.getBaseUrl(second));
        // The properties lookup is attempted only once.
        verify(second, never()).getServletContext();
    }

    @Test
    public void configuredBaseUrlWinsOverRequest() throws Exception {
        reset();
        PageContext ctx = page(8080);
        String[] seen = new String[1];
        Thread other = new Thread(() -> seen[0] = TLDFunctions.getBaseUrl(ctx));
        // The lookup starts a second caller and waits up to 500 ms for it, so that caller arrives
        // while loading is in progress.
        when(ctx.getServletContext().getResourceAsStream("/WEB-INF/ria-examples.properties")).thenAnswer(a -> {
            other.start();
            other.join(500);
            return new ByteArrayInputStream("baseUrl=https://cdn.example/ria".getBytes());
        });
        assertEquals("https://cdn.example/ria", TLDFunctions.getBaseUrl(ctx));
        other.join();
        // The concurrent caller must see the configured URL too.
        assertEquals("https://cdn.example/ria", seen[0]);
    }
}
