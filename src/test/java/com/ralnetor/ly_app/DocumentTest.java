/*
 * Checks three things. The document reader downloads a file from the local backend and displays
 * the saved path. Failures end in a 打开失败 toast. The PDF screen loads the bundled pdf.js viewer on
 * the saved file, or falls back to the Office viewer when the download fails. Downloads land at
 * FileUtils.getPath, and assertSaved compares each one with the backend's copy byte by byte, then
 * deletes it so later cases start clean.
 */
package com.ralnetor.ly_app;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnetor.ly_app.utils.FileUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.*;

/** Jobs 13 and 14: documents downloaded and opened in the X5 reader or the PDF / Office viewer. */
public class DocumentTest extends AppTest {
    static final String DOC = "http://gw.service.example/doc/report.pdf";

    static void assertSaved(String name) throws Exception {
        // The saved file is looked up by its bare name with a pdf extension.
        File saved = new File(FileUtils.getPath("pdf", name));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/files/doc/report.pdf")), Files.readAllBytes(saved.toPath()));
        saved.delete();
    }

    /** A server on this machine whose one answer breaks off in the middle of the file. */
    static String brokenOff() throws Exception {
        // Port 0 picks a free port, and a backlog of 1 allows a single waiting connection, bound
        // to loopback only.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (ServerSocket closing = server; Socket s = server.accept()) {
                // A single read takes in the request before the answer is written.
                s.getInputStream().read(new byte[8192]);
                // The answer reports success and announces chunked data, then sends one 5-byte
                // chunk. The socket then closes without the final zero-length chunk, so the client
                // sees the body end early.
                s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Disposition: attachment;filename=\"cut.pdf\"\r\n"
                        + "Transfer-Encoding: chunked\r\n\r\n5\r\n%PDF-\r\n").getBytes("UTF-8"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
        return "http://127.0.0.1:" + server.getLocalPort() + "/doc/cut.pdf";
    }

    /** The text the reader shows once the file is open (its path), or once a toast tells of a failure. */
    String display(String url, String name) throws Exception {
        // The toast count is taken before the start, so only toasts from this call end the wait.
        int toasts = ShadowToast.shownToastCount();
        DisplayFileActivity activity = start(DisplayFileActivity.class, new Intent(app, DisplayFileActivity.class)
                .putExtra("surl", url).putExtra("filename", name));
        assertEquals(name, text(activity, R.id.tv_top_title));
        // The reader is root_layout's first child, and its first child is the text view that shows
        // the path.
        ViewGroup reader = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.root_layout)).getChildAt(0);
        // The wait ends when the reader shows text or a new toast appears.
        waitFor(() -> ((TextView) reader.getChildAt(0)).getText().length() > 0 || ShadowToast.shownToastCount() > toasts);
        return ((TextView) reader.getChildAt(0)).getText().toString();
    }

    @Test
    public void readerOpensTheFileSavedUnderTheGivenNameWithTheServedType() throws Exception {
        // The directory part of the name is stripped, so dir/合同 is saved as 合同.pdf.
        assertEquals(FileUtils.getPath("pdf", "合同"), display(DOC, "dir/合同"));
        assertSaved("合同");
        // An address with a /_gw/ segment reaches the same backend file, and the ..\\ prefix on
        // the name is stripped as well.
        assertEquals(FileUtils.getPath("pdf", "合同"), display("http://gw.service.example/_gw/doc/report.pdf", "..\\合同"));
        assertSaved("合同");
        // A missing file shows no path and ends with the failure toast.
        assertEquals("", display("http://gw.service.example/doc/missing.pdf", "x"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("打开失败"));
        // A body cut short also counts as a failure; no path is shown for the partial file.
        assertEquals("", display(brokenOff(), "cut"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("打开失败"));
    }

    @Test
    public void pdfViewerShowsThePdfAndOtherAnswersGoToTheOfficeViewer() throws Exception {
        // The pdf.js viewer page and its script must both be bundled in assets and be non-empty.
        try (InputStream viewer = app.getAssets().open("pdfjs/web/viewer.html"); InputStream pdfjs = app.getAssets().open("pdfjs/build/pdf.min.js")) {
            assertTrue(viewer.read() > 0 && pdfjs.read() > 0);
        }
        // Permissions are granted before this screen starts, unlike the reader cases above.
        grant();
        PdfWebViewActivity activity = start(PdfWebViewActivity.class, new Intent(app, PdfWebViewActivity.class)
                .putExtra("surl", DOC).putExtra("title", "a/报告"));
        assertEquals("a/报告", text(activity, R.id.tv_top_title));
        // The slash in the title becomes an underscore in the saved file name.
        String path = FileUtils.getPath("pdf", "a_报告");
        waitFor(() -> web(activity.findViewById(R.id.root_layout)).getLastLoadedUrl() != null);
        // The viewer receives the saved path, URI-encoded, as its file parameter.
        assertEquals("file:///android_asset/pdfjs/web/viewer.html?file=" + Uri.encode(path), web(activity.findViewById(R.id.root_layout)).getLastLoadedUrl());
        assertSaved("a_报告");

        String missing = "http://gw.service.example/doc/missing.pdf";
        // Started without a title; the missing document makes the screen load the Office viewer
        // with the encoded source address.
        PdfWebViewActivity office = start(PdfWebViewActivity.class, new Intent(app, PdfWebViewActivity.class).putExtra("surl", missing));
        waitFor(() -> web(office.findViewById(R.id.root_layout)).getLastLoadedUrl() != null);
        assertEquals("http://view.officeapps.live.com/op/view.aspx?src=" + Uri.encode(missing), web(office.findViewById(R.id.root_layout)).getLastLoadedUrl());
    }
}
