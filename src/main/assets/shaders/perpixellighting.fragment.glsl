// Per-pixel lighting: one directional light over a fixed ambient, on the diffuse colour and texture.
#ifdef GL_ES
precision mediump float;
#endif
struct DirectionalLight {
    vec3 color;
    vec3 direction;
};
uniform DirectionalLight u_dirLights[1];
#ifdef diffuseColorFlag
uniform vec4 u_diffuseColor;
#endif
#ifdef diffuseTextureFlag
uniform sampler2D u_diffuseTexture;
#endif
varying vec3 v_normal;
varying vec2 v_uv;

void main() {
    vec4 diffuse = vec4(1.0);
#ifdef diffuseColorFlag
    diffuse *= u_diffuseColor;
#endif
#ifdef diffuseTextureFlag
    diffuse *= texture2D(u_diffuseTexture, v_uv);
#endif
    float lambert = max(dot(normalize(v_normal), -u_dirLights[0].direction), 0.0);
    vec3 light = vec3(0.2) + u_dirLights[0].color * lambert;
    gl_FragColor = vec4(diffuse.rgb * light, diffuse.a);
}
