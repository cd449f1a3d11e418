precision mediump float;
uniform sampler2D u_Texture;
uniform sampler2D u_TextureOrig;
uniform float f_alpha;
varying vec2 v_TexCoordinate;
varying vec2 v_TexOrig;

void main() {
    vec4 mask = texture2D(u_Texture, v_TexCoordinate);
    vec4 orig = texture2D(u_TextureOrig, v_TexOrig);
    gl_FragColor = vec4(mix(orig.rgb, mask.rgb, mask.a * f_alpha), 1.0);
}
