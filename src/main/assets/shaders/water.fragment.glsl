// Water: the mirrored pass, sampled at this fragment's screen point flipped upside down and
// rippled by the dudv map, over the water colour; u_waterColor.a is the ripple amplitude.
#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_diffuseTexture;
#ifdef reflectionTextureFlag
uniform sampler2D u_reflectionTexture;
#endif
uniform vec4 u_waterColor;
varying vec2 v_uv;
varying vec4 v_clip;

void main() {
    vec2 ripple = (texture2D(u_diffuseTexture, v_uv).rg * 2.0 - 1.0) * 0.01 * u_waterColor.a;
    vec2 screen = v_clip.xy / v_clip.w * 0.5 + 0.5;
    vec3 color = u_waterColor.rgb;
#ifdef reflectionTextureFlag
    vec3 reflection = texture2D(u_reflectionTexture, clamp(vec2(screen.x, 1.0 - screen.y) + ripple, 0.0, 1.0)).rgb;
    color += reflection * 0.85;
#endif
    gl_FragColor = vec4(color, 1.0);
}
