/*
 * Points the app at addresses that fail in different ways and checks that each failure reaches a
 * screen as a toast, with the loading dialog hidden. The cases are a closed port, a server that
 * answers with a JSON array, an HTTP 500, and the camera refusing a stop command. setUp resets the
 * shared camera and drops the player. pointAt sets the fisheye.device property and clears
 * RemoteApi's instance, and the @After method points back at the camera so that later tests reach
 * it.
 */
package cn.renrimex.fisheye.data.remote;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import camera.CameraServer;
import cn.renrimex.fisheye.AppStart;
import cn.renrimex.fisheye.data.remote.http.RemoteApi;
import cn.renrimex.fisheye.lsx.R;
import cn.renrimex.fisheye.preview.PreviewActivity;
import cn.renrimex.fisheye.setting.SettingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The data layer's error paths, each seen on a screen: its message as a toast, the loading
 * dialog hidden. RemoteApi keeps the address it was built with, so each case drops the instance.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorPathTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CameraServer camera;

    @Before
    public void setUp() throws Exception {
        camera = CameraServer.shared();
        camera.reset();
        AppStart.newPlayer();
    }

    @After
    public void pointBackAtTheCamera() {
        pointAt(camera.url());
    }

    /** Points the app at the address; RemoteApi is built again with it on its next use. */
    public static void pointAt(String url) {
        // Set before the instance is dropped, so that the RemoteApi built next uses this address.
        System.setProperty("fisheye.device", url);
        ReflectionHelpers.setStaticField(RemoteApi.class, "instance", null);
    }

    /** A web server that is not the camera: it answers every path with this status and body. */
    private static HttpServer answering(int status, String body) throws Exception {
        // Port 0 lets the system pick a free port; the tests read it back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The body's length is known in advance, so the response goes out with that fixed
            // length.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    private void waitForToast(String message) throws Exception {
        AppStart.waitFor(message, () -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The settings screen reports the failure of its first request. */
    private void settingsShow(int messageId) throws Exception {
        String message = app.getString(messageId);
        // Cleared so that a toast from an earlier case cannot satisfy the wait.
        ShadowToast.reset();
        AppStart.start(new Intent(app, SettingActivity.class));
        // Both must hold on the same poll: the message is shown, and the latest dialog is a
        // ProgressDialog that is no longer showing.
        AppStart.waitFor(message + " with the loading hidden", () -> {
            Dialog loading = ShadowDialog.getLatestDialog();
            return message.equals(ShadowToast.getTextOfLatestToast())
                    && loading instanceof ProgressDialog && !loading.isShowing();
        });
    }

    @Test
    public void refusedConnectionBadReplyAndHttpErrorReachTheScreenAndHideLoading() throws Exception {
        int closedPort;
        // Binds a free port and closes it at once, leaving an address where nothing listens, so
        // connecting is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        pointAt("http://127.0.0.1:" + closedPort + "/");
        settingsShow(R.string.api_error_connection_fails);

        // Status 200, but the body is a JSON array instead of an object, which gives the parse
        // error.
        HttpServer notAnObject = answering(200, "[\"camera busy\"]");
        pointAt("http://127.0.0.1:" + notAnObject.getAddress().getPort() + "/");
        try {
            settingsShow(R.string.api_error_parse);
        } finally {
            notAnObject.stop(0);
        }

        // HTTP 500 with a body that would parse, so the status alone gives the network error.
        HttpServer failing = answering(500, "{\"code\":0}");
        pointAt("http://127.0.0.1:" + failing.getAddress().getPort() + "/");
        try {
            settingsShow(R.string.api_error_network);
        } finally {
            failing.stop(0);
        }
    }

    @Test
    public void cameraRefusingACommandShowsTheResolvedMessageAndHidesLoading() throws Exception {
        // Recording at start, so the record button comes up selected once the state has been read.
        camera.params().put("recordstate", "1");
        Activity preview = AppStart.start(new Intent(app, PreviewActivity.class));
        View button = preview.findViewById(R.id.btn_remote_record);
        AppStart.waitFor("the camera's record state", button::isSelected);
        // The camera stopped on its own, so the stop the user asks for is refused (non-zero code).
        camera.params().put("recordstate", "0");
        ShadowToast.reset();
        button.performClick();
        waitForToast(app.getString(R.string.api_error_unknown));
        // Exactly one stop request was sent, and the button stays selected because the refused
        // stop changed nothing.
        assertEquals(1, camera.count("stop_record"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(button.isSelected());
    }
}
