// Water: the dudv coordinates (with the diffuse offset and scale) and the clip position.
attribute vec3 a_position;
attribute vec2 a_texCoord0;
uniform mat4 u_projViewTrans;
uniform mat4 u_worldTrans;
uniform vec4 u_diffuseUVTransform;
varying vec2 v_uv;
varying vec4 v_clip;

void main() {
    v_uv = u_diffuseUVTransform.xy + a_texCoord0 * u_diffuseUVTransform.zw;
    v_clip = u_projViewTrans * u_worldTrans * vec4(a_position, 1.0);
    gl_Position = v_clip;
}
