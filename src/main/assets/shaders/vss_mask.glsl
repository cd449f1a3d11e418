uniform mat4 u_MVPMatrix;
uniform mat4 u_OrthoMatrix;
attribute vec4 vPosition;
attribute vec2 a_TexCoordinate;
varying vec2 v_TexCoordinate;
varying vec2 v_TexOrig;

void main() {
    gl_Position = u_MVPMatrix * vPosition;
    v_TexCoordinate = a_TexCoordinate;
    vec4 screen = u_OrthoMatrix * gl_Position;
    v_TexOrig = 0.5 + 0.5 * screen.xy / screen.w;
}
