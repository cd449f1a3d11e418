/*
 * Mesh variant that gives every face three vertices of its own, so no vertex is shared. ObjMesh's
 * constructor calls this overridden buildMeshData after parsing. It fills vertexArray and uvArray
 * face by face in drawing order before creating the buffers.
 */
package app.facedetect.mesh;

import android.content.Context;

public class FlatObjMesh extends ObjMesh {

    protected FlatObjMesh(String path, Context context) {
        super(path, context);
    }

    /**
     * Turn all the parsed objects into java.nio buffers.
     * DOESNT USE THE GROUP DATA or Vertex reference
     */
    @Override
    public void buildMeshData() {

        // Three vertices per face: 10 faces give indexCount 30, 90 vertex floats and 60 UV floats.
        indexCount = faces.size() * 3;
        vertexArray = new float[indexCount * 3];
        uvArray = new float[indexCount * 2];
        indices = new short[1];

        for (int i = 0; i < faces.size(); i++) {
            ObjMesh.Face f = faces.get(i);
            // Face i fills floats i*9 to i*9+8, so face 2 writes 18 to 26; only the first three
            // corners are read, and a face with fewer throws.
            vertexArray[i * 9] = vertices.get(f.vertexIndices.get(0)).x;
            vertexArray[i * 9 + 1] = vertices.get(f.vertexIndices.get(0)).y;
            vertexArray[i * 9 + 2] = vertices.get(f.vertexIndices.get(0)).z;

            vertexArray[i * 9 + 3] = vertices.get(f.vertexIndices.get(1)).x;
            vertexArray[i * 9 + 4] = vertices.get(f.vertexIndices.get(1)).y;
            vertexArray[i * 9 + 5] = vertices.get(f.vertexIndices.get(1)).z;

            vertexArray[i * 9 + 6] = vertices.get(f.vertexIndices.get(2)).x;
            vertexArray[i * 9 + 7] = vertices.get(f.vertexIndices.get(2)).y;
            vertexArray[i * 9 + 8] = vertices.get(f.vertexIndices.get(2)).z;

            // A face without UV indices leaves its UVs at 0.
            if (f.uvIndices.isEmpty()) {
                continue;
            }
            uvArray[i * 6] = texCoords.get(f.uvIndices.get(0)).x;
            uvArray[i * 6 + 1] = texCoords.get(f.uvIndices.get(0)).y;

            uvArray[i * 6 + 2] = texCoords.get(f.uvIndices.get(1)).x;
            uvArray[i * 6 + 3] = texCoords.get(f.uvIndices.get(1)).y;

            uvArray[i * 6 + 4] = texCoords.get(f.uvIndices.get(2)).x;
            uvArray[i * 6 + 5] = texCoords.get(f.uvIndices.get(2)).y;
        }

        // convert the arrays to buffers
        createVertexBuffer();
        createBuffers();
    }
}
