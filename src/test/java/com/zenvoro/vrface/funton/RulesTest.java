/*
 * Pins down the rules that the app's file handling and geometry depend on: OBJ mesh parsing, the
 * unpacking of effect and setup archives, download reports, byte size text, view pivots and head
 * pose estimation. Archives are built in memory by the zip helper. They are served from a loopback
 * HTTP server or a file URI and unpacked into the files directory, where the tests check what was
 * and was not written.
 */
package com.zenvoro.vrface.funton;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ProgressBar;

import app.common.util.AppUtils;
import app.effects.EffectRenderer;
import app.facedetect.mesh.FlatObjMesh;
import app.facedetect.mesh.ObjMesh;
import app.scrollview.transform.PivotSetter;
import app.video.PoseEstimator;

import com.sun.net.httpserver.HttpServer;
import com.zenvoro.vrface.funton.loadfromapi.DownloadFFMPEGZip;
import com.zenvoro.vrface.funton.utils.DownloadFFmpeg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;

/** The rules that the jobs rest on. */
public class RulesTest extends AppTest {

    /**
     * Builds a zip in memory from alternating names and contents, so the argument count must be
     * even or the read at i + 1 runs past the end. A name ending in a slash with empty content
     * gives a directory entry.
     */
    private static byte[] zip(String... namesAndContents) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndContents[i]));
                zip.write(namesAndContents[i + 1].getBytes());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void objMeshParsesGroupsFlippedUvsAndFacesWithoutUvs() throws IOException {
        File obj = File.createTempFile("mesh", ".obj");
        try (FileWriter writer = new FileWriter(obj)) {
            // Three vertices, three texture coordinates and one normal. The first face gives
            // v/vt/vn for each corner, and the second gives only v/vt, in reverse order.
            writer.write("g default\nv 0 0 0\nv 1 0 0\nv 0 1 0\nvt 0.5 0.25\nvt 1 1\nvt 0 0\nvn 0 0 1\n"
                    + "g part\nf 1/1/1 2/2/1 3/3/1\nf 3/3 2/2 1/1\n");
        }
        ObjMesh mesh = new ObjMesh(obj.getPath(), context);
        assertEquals(2, mesh.groups.size());
        // The first texture coordinate is stored with its v flipped: 1 - 0.25 = 0.75.
        assertEquals(0.75f, mesh.texCoords.get(0).y, 1e-6);
        // The file's 1-based indices become 0-based, so 1 2 3 gives 0 1 2 and 3 2 1 gives 2 1 0.
        assertArrayEquals(new short[]{0, 1, 2, 2, 1, 0}, mesh.indices);
        assertEquals(0.75f, mesh.uvArray[1], 1e-6);
        assertEquals(6, mesh.indexBuffer.capacity());
        assertEquals(1, mesh.normals.size());
        // Every corner of the first face names normal 1, stored as index 0. The second face has no
        // normal part and keeps an empty list.
        assertEquals(Arrays.asList(0, 0, 0), mesh.faces.get(0).normalIndices);
        assertTrue(mesh.faces.get(1).normalIndices.isEmpty());
        FlatObjMesh flat = new FlatObjMesh(obj.getPath(), context) {
        };
        assertEquals(6, flat.indexCount);
        // The flat mesh holds three floats per face corner, so index 12 is the x of corner 4, the
        // second corner of face two. That corner is vertex 2 at (1, 0, 0), so x is 1.
        assertEquals(1f, flat.vertexArray[12], 0);
        assertEquals(0.75f, flat.uvArray[11], 1e-6);

        try (FileWriter writer = new FileWriter(obj)) {
            writer.write("v 0 0 0\nv 1 0 0\nv 0 1 0\nvn 0 0 1\nf 1//1 2//1 3//1\nf 1 2 3\n");
        }
        ObjMesh noUvs = new ObjMesh(obj.getPath(), context);
        assertEquals(3, noUvs.faces.get(1).vertexIndices.size());
        assertTrue(noUvs.faces.get(0).uvIndices.isEmpty());
        assertArrayEquals(new float[6], noUvs.uvArray, 0);
        assertEquals(6, noUvs.indexBuffer.capacity());
        assertEquals(6, new FlatObjMesh(obj.getPath(), context) {
        }.indexCount);
    }

    @Test
    public void effectZipUnpacksInsideItsFolderOnly() throws IOException {
        File folder = new File(context.getFilesDir(), "effects");
        // The archive holds a top-level file, a file in cap, a directory entry and a file for
        // mask, and an entry whose name climbs out through .. twice.
        assertTrue(new DownloadFFMPEGZip(null, null, null, context).unzip(new ByteArrayInputStream(zip("readme.txt", "x",
                "cap/raw.obj", "v 1 1 1", "mask/", "", "mask/raw.obj", "v 0 0 0", "mask/../../evil.txt", "x")), folder.getPath()));
        assertEquals("v 0 0 0", new String(Files.readAllBytes(new File(folder, "mask/raw.obj").toPath())));
        assertTrue(new File(folder, "readme.txt").isFile() && new File(folder, "cap/raw.obj").isFile());
        // Resolved from the effects folder, that last entry would land in the files directory
        // itself, and nothing may be written there.
        assertFalse(new File(context.getFilesDir(), "evil.txt").exists());
        assertEquals("mask", DownloadFFMPEGZip.folder_sur1.getPath());
    }

    @Test
    public void effectDownloadWithoutALengthUnpacksAndReportsOnceAndABrokenOneFails() throws IOException {
        byte[] archive = zip("cap/raw.obj", "v 0 0 0", "cap/texture.png", "png");
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            // sent in chunks, with no length
            exchange.sendResponseHeaders(200, 0);
            // The cut.zip path sends only the first 50 bytes of the archive, giving a truncated
            // zip that the download has to reject.
            exchange.getResponseBody().write(exchange.getRequestURI().getPath().equals("/cut.zip") ? Arrays.copyOf(archive, 50) : archive);
            exchange.close();
        });
        http.start();
        List<String> reports = new ArrayList<>();
        DownloadFFMPEGZip.DownloadCompletionInterface listener = new DownloadFFMPEGZip.DownloadCompletionInterface() {
            @Override
            public void onDownloadComplete(String fileName) {
                reports.add(fileName);
            }

            @Override
            public void onDownloadFailed() {
                reports.add("failed");
            }
        };
        String url = "http://127.0.0.1:" + http.getAddress().getPort();
        String zipFile = new File(context.getFilesDir(), "Zipfolder").getPath();
        try {
            new DownloadFFMPEGZip(new ProgressBar(context), null, listener, context).execute(url + "/cap.zip", zipFile);
            waitFor(() -> reports.size() == 1);
            // Idling after the first report gives a second report the chance to appear, so the
            // list check also proves that cap was reported only once, without its extension.
            idleFor(100);
            assertEquals(Arrays.asList("cap"), reports);
            assertEquals("png", new String(Files.readAllBytes(new File(context.getFilesDir(), "cap/texture.png").toPath())));

            new DownloadFFMPEGZip(new ProgressBar(context), null, listener, context).execute(url + "/cut.zip", zipFile);
            waitFor(() -> reports.size() == 2);
            idleFor(100);
            assertEquals(Arrays.asList("cap", "failed"), reports);
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void setupZipUnpacksWithItsInnerModelInsideItsFolderOnly() throws IOException {
        File folder = context.getFilesDir();
        byte[] inner = zip("sp68.dat", "0.5 0.5");
        ByteArrayOutputStream outer = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(outer)) {
            zip.putNextEntry(new ZipEntry("abi/"));
            zip.putNextEntry(new ZipEntry("abi/sp68.zip"));
            zip.write(inner);
            // putNextEntry closes the entry before it, so the outer archive holds a directory, the
            // inner zip, and one entry named to climb above the files directory.
            zip.putNextEntry(new ZipEntry("../evil.txt"));
            zip.write(1);
        }
        File source = new File(Files.createTempDirectory("setup").toFile(), "abi.zip");
        try (FileOutputStream out = new FileOutputStream(source)) {
            out.write(outer.toByteArray());
        }
        boolean[] complete = {false};
        DownloadFFmpeg download = new DownloadFFmpeg(null, null, "", folder.getPath(), context, new DownloadFFmpeg.DownloadCompletionInterface() {
            @Override
            public void onDownloadComplete() {
                complete[0] = true;
            }

            @Override
            public void onDownloadFailed() {
            }
        });
        // doInBackground runs directly on the test thread with the file URI of the prepared
        // archive. The copy, the unpack and the nested unpack of sp68.zip therefore all finish
        // before it returns.
        assertTrue(download.doInBackground(source.toURI().toString(), folder.getPath()));
        assertEquals("0.5 0.5", new String(Files.readAllBytes(new File(folder, "abi/sp68.dat").toPath())));
        download.onPostExecute(true);
        assertTrue(complete[0]);
        assertFalse(new File(folder, "abi.zip").exists());
        assertFalse(new File(folder, "abi/sp68.zip").exists());
        assertFalse(new File(folder.getParentFile(), "evil.txt").exists());
    }

    @Test
    public void bytes2StringPicksTheUnit() {
        // Each value is shown in the largest unit it reaches: 512 stays in bytes, 1536 / 1024 =
        // 1.5 KB, and 2 GB + 256 MB = 2304 MB = 2.25 GB. Whole results such as 5 MB print without
        // decimals.
        assertEquals("512 Byte(s)", DownloadFFmpeg.bytes2String(512));
        assertEquals("1.5 KB", DownloadFFmpeg.bytes2String(1536));
        assertEquals("5 MB", DownloadFFmpeg.bytes2String(5L * 1024 * 1024));
        assertEquals("2.25 GB", DownloadFFmpeg.bytes2String(2L * 1024 * 1024 * 1024 + 256L * 1024 * 1024));
        assertEquals("3 TB", DownloadFFmpeg.bytes2String(3L * 1024 * 1024 * 1024 * 1024));
    }

    @Test
    public void pivotSetterPlacesCentreFarEdgeOrOffset() {
        View view = new View(context);
        view.layout(0, 0, 200, 100);
        // The view spans 200 by 100. The first argument picks the axis, 0 for x and 1 for y, and
        // -1 puts the pivot at the centre of that axis, giving (100, 50).
        new PivotSetter(0, -1).applyPivot(view);
        new PivotSetter(1, -1).applyPivot(view);
        assertEquals(100f, view.getPivotX(), 0f);
        assertEquals(50f, view.getPivotY(), 0f);
        // -2 moves the pivot to the far edge, 200 for x, while 30 is used as the offset itself.
        // Axis 2 below leaves x at 200.
        new PivotSetter(0, -2).applyPivot(view);
        new PivotSetter(1, 30).applyPivot(view);
        assertEquals(200f, view.getPivotX(), 0f);
        assertEquals(30f, view.getPivotY(), 0f);
        new PivotSetter(2, 7).applyPivot(view);
        assertEquals(200f, view.getPivotX(), 0f);
    }

    @Test
    public void poseEstimatorRecoversAPoseAndBuildsGlMatrices() {
        assertTrue(AppUtils.loadLibrary("opencv_java4"));
        ObjMesh face = new EffectRenderer(context).mesh;
        PoseEstimator estimator = new PoseEstimator(null);
        estimator.initialize(context, 640, 480);
        // The focal length is 10^0.01 · 480 ≈ 491 pixels after truncation. The projection check
        // below ties it to the estimator's camera, since projection[5] must equal 491 / 240 ≈
        // 2.05.
        int focal = (int) (Math.pow(10.0, 0.01f) * 480);
        Point[] points = new Point[68];
        for (int i = 0; i < 68; i++) {
            // Each of the first 68 mesh vertices is moved 6 units along z and 0.3 along x, then
            // projected about the image centre with u = 320 + f·x / z and v = 240 + f·y / z.
            double z = face.vertexArray[i * 3 + 2] + 6;
            points[i] = new Point(320 + focal * (face.vertexArray[i * 3] + 0.3) / z, 240 + focal * face.vertexArray[i * 3 + 1] / z);
        }
        Mat pose = estimator.computePose(face, points, null);
        assertEquals(6, estimator.translationVector.get(2, 0)[0], 0.05);
        assertEquals(0.3, estimator.translationVector.get(0, 0)[0], 0.05);
        float[] gl = PoseEstimator.matToFloat4x4(pose);
        // In the 4×4 result the translation sits at elements 12 to 14, as OpenGL lays out
        // matrices, and z comes out negated: 6 becomes -6.
        assertEquals(-6, gl[14], 0.05);
        assertEquals(1, gl[15], 1e-6);

        float[] projection = PoseEstimator.perspectiveMatrix(640, 480);
        assertEquals(1 / Math.tan(Math.atan(240.0 / focal)), projection[5], 0.01);
        assertEquals(projection[5] * 480 / 640, projection[0], 0.01);

        Mat m = new Mat(3, 3, CvType.CV_64F);
        m.put(0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        // A 3×3 matrix filled row by row with 1 to 9 comes out transposed, column by column.
        assertArrayEquals(new float[]{1, 4, 7, 2, 5, 8, 3, 6, 9}, PoseEstimator.matToFloat3x3(m), 0f);
    }
}
