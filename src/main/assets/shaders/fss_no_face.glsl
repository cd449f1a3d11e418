precision mediump float;
uniform sampler2D sTexture;
uniform float timeScale;
varying vec2 texCoord;

void main() {
    vec4 color = texture2D(sTexture, texCoord);
    gl_FragColor = vec4(color.rgb * (0.6 + 0.4 * timeScale), 1.0);
}
