/*
 * Loads a Wavefront OBJ file from a path and turns it into direct float and short buffers. The
 * constructor opens the file and calls parseObj. parseObj collects vertices, texture coordinates,
 * normals, faces and groups into lists and then calls buildMeshData. buildMeshData, which
 * FlatObjMesh overrides, fills vertexArray, uvArray and indices and finishes with
 * createVertexBuffer and createBuffers.
 */
package app.facedetect.mesh;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

public class ObjMesh {
    public ArrayList<Face> faces = new ArrayList<>();
    public float[] vertexArray, uvArray;
    public FloatBuffer vertexBuffer;
    public FloatBuffer uvBuffer;
    public ShortBuffer indexBuffer;
    public int indexCount;
    public short[] indices;
    public ArrayList<Group> groups = new ArrayList<>();
    public ArrayList<Vec3> normals = new ArrayList<>();
    public ArrayList<Vec3> texCoords = new ArrayList<>();
    public ArrayList<Vec3> vertices = new ArrayList<>();
    public String path;

    /**
     * Parsing runs inside this constructor, so a subclass's buildMeshData runs before the subclass
     * constructor body; a missing file returns early with empty lists and null buffers.
     */
    public ObjMesh(String path, Context context) {
        this.path = path;

        FileInputStream fis = null;
        BufferedReader br = null;
        try {
            fis = new FileInputStream(new File(this.path));
            br = new BufferedReader(new InputStreamReader(fis));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        try {
            parseObj(br);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the BufferedReader also closes the FileInputStream beneath it.
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turn all the parsed objects into java.nio buffers.
     * DOESNT USE THE GROUP DATA
     */
    public void buildMeshData() {
        // Vertices are shared and referenced by index: 4 vertices and 2 faces give 12 vertex
        // floats, 8 UV floats and 6 indices.
        indexCount = faces.size() * 3;
        vertexArray = new float[vertices.size() * 3];
        uvArray = new float[vertices.size() * 2];
        indices = new short[indexCount];

        for (int i = 0; i < vertices.size(); i++) {
            vertexArray[i * 3] = vertices.get(i).x;
            vertexArray[i * 3 + 1] = vertices.get(i).y;
            vertexArray[i * 3 + 2] = vertices.get(i).z;
        }

        for (int k = 0; k < texCoords.size(); k++) {
        }

        for (int i = 0; i < faces.size(); i++) {
            Face f = faces.get(i);

            // Indices are cast to short, so they keep their value only up to 32767; only the first
            // three corners of each face are read, and fewer than three throws.
            indices[i * 3] = (short) f.vertexIndices.get(0).intValue();
            indices[i * 3 + 1] = (short) f.vertexIndices.get(1).intValue();
            indices[i * 3 + 2] = (short) f.vertexIndices.get(2).intValue();

            // A corner's UV goes at twice its vertex index; vertex 5 fills uvArray[10] and
            // uvArray[11]. A face without UV indices leaves its corners at 0.
            if (f.uvIndices.isEmpty()) {
                continue;
            }
            uvArray[indices[i * 3] * 2] = getU(f.uvIndices.get(0));
            uvArray[indices[i * 3] * 2 + 1] = getV(f.uvIndices.get(0));

            uvArray[indices[i * 3 + 1] * 2] = getU(f.uvIndices.get(1));
            uvArray[indices[i * 3 + 1] * 2 + 1] = getV(f.uvIndices.get(1));

            uvArray[indices[i * 3 + 2] * 2] = getU(f.uvIndices.get(2));
            uvArray[indices[i * 3 + 2] * 2 + 1] = getV(f.uvIndices.get(2));
        }

        // create vertex buffer
        createVertexBuffer();

        // create other buffers
        createBuffers();
    }

    /**
     * Returns 0 for a null entry; an index outside texCoords throws from ArrayList.get.
     */
    public final float getU(int idx) {
        Vec3 v = texCoords.get(idx);
        if (v != null) {
            return v.x;
        } else return 0;
    }

    public final float getV(int idx) {
        Vec3 v = texCoords.get(idx);
        if (v != null) {
            return v.y;
        } else return 0;
    }

    public final void parseObj(BufferedReader br) throws IOException {
        String line;
        Group currentGroup = new Group();
        groups.add(currentGroup);
        while ((line = br.readLine()) != null) {
            // Tokens are split on single spaces, so repeated spaces give empty tokens that fail to
            // parse, and a bare g line throws on tokens[1].
            String[] tokens = line.split(" ");
            String type = tokens[0];

            if (type.equals("g")) {
                // Only a name other than default opens a new Group, and the name itself is not
                // kept.
                if (!"default".equals(tokens[1])) {
                    currentGroup = new Group();
                    String groupName = tokens[1];
                    groups.add(currentGroup);
                }
            }

            if (type.equals("v")) {
                vertices.add(new Vec3(Float.parseFloat(tokens[1]),
                        Float.parseFloat(tokens[2]), Float.parseFloat(tokens[3])));
            }

            if (type.equals("vt")) {
                // V is flipped, so a file value of 0.25 is stored as 0.75; z is always 0.
                texCoords.add(new Vec3(Float.parseFloat(tokens[1]),
                        1 - Float.parseFloat(tokens[2]), 0));
            }

            if (type.equals("vn")) {
                normals.add(new Vec3(Float.parseFloat(tokens[1]),
                        Float.parseFloat(tokens[2]), Float.parseFloat(tokens[3])));
            }

            if (type.equals("f")) {
                Face f = new Face();
                faces.add(f);
                for (int i = 1; i < tokens.length; i++) {
                    String[] parts = tokens[i].split("/");
                    // OBJ indices start at 1, so index 1 becomes 0 here.
                    f.vertexIndices.add(Integer.parseInt(parts[0]) - 1);

                    // "v", "v/vt", "v//vn" and "v/vt/vn" corners; "v" and "v//vn" add no UV index.
                    if (parts.length > 1 && !"".equals(parts[1])) {
                        f.uvIndices.add(Integer.parseInt(parts[1]) - 1);
                    }
                    if (parts.length > 2) {
                        f.normalIndices.add(Integer.parseInt(parts[2]) - 1);
                    }
                }
            }
        }

        // buildMeshData is overridable, so FlatObjMesh builds its own layout here.
        buildMeshData();
    }

    public void createBuffers() {
        // Direct buffers use native byte order with 4 bytes per float and 2 per short, and
        // position(0) rewinds after put so readers start at the first element.
        ByteBuffer uvBB = ByteBuffer.allocateDirect(uvArray.length * 4);
        uvBB.order(ByteOrder.nativeOrder());
        uvBuffer = uvBB.asFloatBuffer();
        uvBuffer.put(uvArray);
        uvBuffer.position(0);

        ByteBuffer indexBB = ByteBuffer.allocateDirect(indices.length * 2);
        indexBB.order(ByteOrder.nativeOrder());
        indexBuffer = indexBB.asShortBuffer();
        indexBuffer.put(indices);
        indexBuffer.position(0);
    }

    /**
     * Both build paths call this before createBuffers, and it uses the same direct, native-order,
     * rewound layout.
     */
    public void createVertexBuffer() {
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertexArray.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        vertexBuffer.put(vertexArray);
        vertexBuffer.position(0);
    }

    /**
     * Inner, non-static class, so every Vec3 holds a reference to its ObjMesh; texture coordinates
     * use only x and y.
     */
    public class Vec3 {
        public float x, y, z;

        public Vec3(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /**
     * Zero-based index lists per face; uvIndices and normalIndices get entries only for corners
     * that carry them, so they can be shorter than vertexIndices.
     */
    public class Face {
        public ArrayList<Integer> vertexIndices = new ArrayList<>();
        public ArrayList<Integer> uvIndices = new ArrayList<>();
        public ArrayList<Integer> normalIndices = new ArrayList<>();

        public Face() {
        }
    }

    /**
     * Carries no data; the groups list only records how many groups were opened.
     */
    public class Group {

        public Group() {
        }
    }

}
