/*
 * Loads an image through MTPRequestManager into an MTPNetworkImageView, with a tiny PNG served by
 * the mock server. It then checks that a second call with an empty url leaves the loaded bitmap in
 * place and sends no request.
 */
package com.garvetor.nf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;

import com.garvetor.nf.view.MTPNetworkImageView;
import com.squareup.okhttp.mockwebserver.MockResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class MTPRequestManagerTest extends MockServerTest {

    @Test
    public void loadsNetworkImageIntoView() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 3x2 PNG is written with ImageIO on the JVM, so the decoded bitmap's size proves that
        // this exact image arrived.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        server.enqueue(new MockResponse().setHeader("Content-Type", "image/png")
                .setBody(new Buffer().write(png.toByteArray())));
        final MTPNetworkImageView view = new MTPNetworkImageView(RuntimeEnvironment.getApplication());
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        MTPRequestManager.getInstance().loadNetworkImage(
                RuntimeEnvironment.getApplication(), view, baseUrl() + "/image.png");
        // The condition waits for any drawable to appear; the width and height checks then confirm
        // which image it is.
        waitUntil(() -> view.getDrawable() != null);

        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(3, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());

        // An empty url is not handed to the view, which keeps its image
        MTPRequestManager.getInstance().loadNetworkImage(RuntimeEnvironment.getApplication(), view, "");
        assertSame(bitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());
        // The count stays at one from the first load, so the empty url never reached the server.
        assertEquals(1, server.getRequestCount());
    }
}
