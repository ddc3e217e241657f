package com.pb.stratus.ria;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.jsp.PageContext;

import org.junit.Test;

public class TLDFunctionsTest {

    private static PageContext page(InputStream props, String scheme, int port) {
        ServletContext servlet = mock(ServletContext.class);
        when(servlet.getResourceAsStream("/WEB-INF/ria-examples.properties")).thenReturn(props);
        ServletRequest request = mock(ServletRequest.class);
        when(request.getScheme()).thenReturn(scheme);
        when(request.getServerName()).thenReturn("maps.example");
        when(request.getServerPort()).thenReturn(port);
        PageContext ctx = mock(PageContext.class);
        when(ctx.getServletContext()).thenReturn(servlet);
        when(ctx.getRequest()).thenReturn(request);
        return ctx;
    }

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
        assertEquals("http://maps.example:8080", TLDFunctions.getBaseUrl(page(null, "http", 8080)));
        PageContext second = page(null, "https", 80);
        assertEquals("https://maps.example", TLDFunctions.getBaseUrl(second));
        verify(second, never()).getServletContext();
    }

    @Test
    public void configuredBaseUrlWinsOverRequest() throws Exception {
        reset();
        InputStream props = new ByteArrayInputStream("baseUrl=https://cdn.example/ria".getBytes());
        assertEquals("https://cdn.example/ria", TLDFunctions.getBaseUrl(page(props, "http", 8080)));
    }
}
