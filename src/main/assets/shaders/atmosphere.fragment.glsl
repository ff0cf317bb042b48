// Aurora curtain: bands that drift with u_time, from u_lowColor at the foot to u_highColor above.
#ifdef GL_ES
precision mediump float;
#endif
uniform float u_time;
uniform vec4 u_lowColor;
uniform vec4 u_highColor;
varying vec2 v_uv;

void main() {
    float wave = sin(v_uv.x * 9.0 + u_time * 0.6 + sin(v_uv.x * 4.0 - u_time * 0.35) * 1.8);
    float band = smoothstep(0.1, 1.0, wave * 0.5 + 0.5);
    float height = 1.0 - v_uv.y;
    float fade = height * (1.0 - height) * 4.0;
    vec3 color = mix(u_lowColor.rgb, u_highColor.rgb, height);
    gl_FragColor = vec4(color, band * fade * 0.7);
}
