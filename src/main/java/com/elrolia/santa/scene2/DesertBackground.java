/*
 * Builds a desert version of the ocean scene. It keeps OceanBackground's render, update and
 * reflection flow, but loads its own texture, cuts different strips from it and uses a paler
 * ambient light. Its drawBackground draws only the mirrored pass itself, with the sky, moon and
 * two strips upside down for the water reflection, and leaves the upright pass to the parent.
 * initLayers replaces the parent's and never calls it, so the ocean texture is not loaded here.
 */
package com.elrolia.santa.scene2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.TextureLoader;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.elrolia.santa.SantaWallpaper;
import com.elrolia.santa.scene.ResponsiveRegion;
import com.elrolia.wallpaper.base.effects.ScrollingRegion;
import com.elrolia.wallpaper.base.layers.LayerStack;
import com.elrolia.wallpaper.base.tiling.SpriteStrip;

/**
 * Description: Bg scene for package
 * com.elrolia.santa.scene2
 */

public class DesertBackground extends OceanBackground {
    @Override
    protected void drawBackground(boolean flip) {
        // The upright pass goes to the parent, which draws the sky, the moon and the near and far
        // strips. Only the flipped pass, which comes from the mirror renderer's drawBackdrop,
        // reaches the code below.
        if(!flip){super.drawBackground(flip); return;}
        batch.begin();
        {
            //bg
            float skyY = flip ? Gdx.graphics.getHeight() - skySprite.getY() : skySprite.getY();
            batch.draw(skySprite.getRegion(), skySprite.getX(), skyY,
                    0, 0, skySprite.getWidth(), skySprite.getHeight(), 1, flip ? -1 : 1, 0);

            farLayer.drawScaled(batch, 1, -1, 0, 15);

            //moon
            float moonY = flip ? Gdx.graphics.getHeight() - moonSprite.getY() : moonSprite.getY();

            batch.draw(moonSprite.getRegion(),
                    Gdx.graphics.getWidth() / 2f - moonSprite.getWidth() / 1.5f, moonY,
                    0, 0, moonSprite.getWidth(), moonSprite.getHeight(), 1, flip ? -1 : 1, 0);
            nearLayer.drawScaled(batch, 1, -1, 0, -Gdx.graphics.getHeight()/5f);
        }
        batch.end();
    }

    @Override
    protected void initLayers(Camera camera) {
        // Linear magnification smooths the texture when it is scaled up. finishLoading blocks
        // until the texture is ready, which the assets.get call below depends on.
        TextureLoader.TextureParameter param = new TextureLoader.TextureParameter();
        param.magFilter = Texture.TextureFilter.Linear;
        assets.load("data/bg/bg-v3-desert.png", Texture.class, param);
        assets.finishLoading();

        batch = new SpriteBatch();
        layers = new LayerStack();

        Texture texture = assets.get("data/bg/bg-v3-desert.png", Texture.class);

        TextureRegion bottomRect1 = new TextureRegion(texture, 0, 896, 512, 128);
        SantaWallpaper.insetRegion(bottomRect1, 1,1);
        ScrollingRegion bottomLayer1 = new ScrollingRegion(bottomRect1,.4f, .25f,5f);
        layers.add(bottomLayer1);
        farLayer = new SpriteStrip(4, 0, relativeHeight(-.05f), bottomLayer1);
        resizables.add(bottomLayer1);
        resizables.add(farLayer);

        TextureRegion farRect = new TextureRegion(texture, 512, 768, 256, 128);
        ScrollingRegion farScroll = new ScrollingRegion(farRect,0f, 1,30f);
        farScroll.shiftRegion(1);
        layers.add(farScroll);
        midLayer = new SpriteStrip(3, -relativeWidth(.4f), relativeHeight(-1.1f), farScroll);
        resizables.add(farScroll);
        resizables.add(midLayer);

        TextureRegion bottomRect = new TextureRegion(texture, 512, 896, 512, 128);
        SantaWallpaper.insetRegion(bottomRect, 1,0);
        ScrollingRegion bottomStrip = new ScrollingRegion(bottomRect,.7f, .3f,0f);
        nearLayer = new SpriteStrip(3, 0, relativeHeight(-.05f), bottomStrip);
        resizables.add(nearLayer);
        resizables.add(bottomStrip);

        TextureRegion backdropReg = new TextureRegion(texture, 0, 384,  1024, 512);
        skySprite = new ResponsiveRegion(backdropReg,0,0,0){
            @Override
            public void onResize(int newWidth, int newHeight) {
                // Landscape screens use the larger of twice the height and the width, and portrait
                // screens use twice the width. Height is 0.875 of that width, and y pins the top
                // edge to the top of the screen. For a 1080 by 1920 portrait screen: width 2160,
                // height 1890, y 30.
                width = (Gdx.graphics.getWidth() >Gdx.graphics.getHeight())?Math.max(Gdx.graphics.getHeight()*2, Gdx.graphics.getWidth()):Gdx.graphics.getWidth() * 2;
                height = width * .875f;
                x = 0;
                y =  Gdx.graphics.getHeight() - height;
            }
        };
        resizables.add(skySprite);

        TextureRegion moon = new TextureRegion(texture, 768,641,256,256);
        moonSprite = new ScrollingRegion(moon, .38f, .5f, 3f);
        layers.add(moonSprite);
        resizables.add(moonSprite);
    }

    @Override
    public void dispose() {
        // Only the desert texture is loaded by this class. The parent's dispose then skips the
        // ocean texture, because its isLoaded check fails.
        if(assets != null)
            assets.unload("data/bg/bg-v3-desert.png");
        super.dispose();
    }

    @Override
    public void createEnvironment() {
        // super must run first, because it creates the environment and the mirror renderer. This
        // set then replaces the parent's dark ambient light with a paler blue one.
        super.createEnvironment();
        environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 184f/255f, 205f/255f, 1, 1f));
    }
}
