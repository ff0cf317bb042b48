/*
 * Animates a model of santa and one or three deer and draws it, optionally with a replacement
 * environment. load queues the model; start relights its first material, moves the deer node under
 * RootBone, creates looping run controllers and a one-shot controller, then applies the deer
 * count. update advances every controller and now and then starts a random action. Each action
 * method queues a gallop action on the santa and deer controllers and plays one one-shot
 * animation. A deerCount setting rebuilds the extra deer, and the ready flag, set last in start,
 * gates updating, drawing and the event handlers.
 */
package com.elrolia.santa.scene;

import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.DirectionalLightsAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.elrolia.wallpaper.base.Settings;
import com.elrolia.wallpaper.base.effects.AbstractEffect;
import com.elrolia.wallpaper.base.update.Updatable;

public class SantaScene extends AbstractEffect implements Updatable, Settings.SettingsListener {

    private Model model;
    private ModelInstance santaInstance;
    private AnimationController santaController;
    /**
     * Animates santaInstance; its current animation and inAction flag are what isIdle tests, so it
     * decides when new actions may start.
     */
    private AnimationController oneShotController;
    /**
     * Index 0 always holds the controller of the original deer inside santaInstance; later entries
     * animate the copies kept in deerInstances.
     */
    private com.badlogic.gdx.utils.Array<AnimationController> deerControllers = new com.badlogic.gdx.utils.Array<AnimationController>();
    private com.badlogic.gdx.utils.Array<ModelInstance> deerInstances = new com.badlogic.gdx.utils.Array<ModelInstance>();
    private boolean ready = false;
    /**
     * Stored even before start, so start's call to rebuildDeer applies a count chosen by settings
     * earlier.
     */
    private int deerCount = 1;

    private Environment overrideEnvironment;

    public SantaScene(com.badlogic.gdx.assets.AssetManager context, ModelBatch batch, Environment environment) {
        super(context, batch, environment);
    }

    /**
     * Detaches the node at index 2 of a fresh instance (the same index start takes its deer from),
     * turns it -90 degrees about Y, shifts it by offset and hangs it under root.
     */
    private void addDeer(com.badlogic.gdx.graphics.g3d.model.Node root, Model deerModel, Vector3 offset) {
        ModelInstance instance = new ModelInstance(deerModel);
        com.badlogic.gdx.graphics.g3d.model.Node deer = instance.nodes.removeIndex(2);
        Quaternion turn = new Quaternion();
        turn.setFromAxis(Vector3.Y, -90f);
        deer.rotation.mul(turn);
        deer.translation.add(offset);
        root.addChild(deer);

        // drop the first two remaining top-level nodes of the copy
        instance.nodes.removeIndex(0);
        instance.nodes.removeIndex(0);
        deerInstances.add(instance);

        AnimationController controller = new AnimationController(instance);
        controller.setAnimation("DeerArmature|RunAction", -1);
        // Starting each copy at a random point in its first second keeps the deer from running in
        // lockstep.
        controller.update(MathUtils.random(1f));

        deerControllers.add(controller);

        // Searches recursively and case-sensitively below the detached deer node.
        com.badlogic.gdx.graphics.g3d.model.Node reins = deer.getChild("Reins", true, false);
        reins.translation.add(0.4f, -0.64f, 0f);
        reins.scale.set(1f, 2f, 0.4f);
    }

    private void setDeerCount(int deerCount) {
        // Skips repeated settings values so an unchanged count never rebuilds.
        if (this.deerCount==deerCount) {
            return;
        }
        this.deerCount = deerCount;

        // Before start santaInstance is null and rebuildDeer returns at once, leaving only the
        // stored count.
        rebuildDeer(this.deerCount);
    }

    private void rebuildDeer(int deerCount) {
        if (santaInstance==null || model==null) {
            return;
        }
        // Recursive lookup that ignores case.
        com.badlogic.gdx.graphics.g3d.model.Node rootBone = santaInstance.nodes.get(0).getChild("RootBone", true, true);
        if (rootBone==null) {
            return;
        }

        // Only 3 adds deer, two of them at Y offsets 2 and 4, and moves santa to (-3.5, 7, -10.5);
        // any other value (1, 2, 5...) removes the copies and restores start's position (-2, 6,
        // -6).
        switch (deerCount) {
            case 3:
                addDeer(rootBone, model, new Vector3(0f, 2f, 0f));
                addDeer(rootBone, model, new Vector3(0f, 4f, 0f));
                santaInstance.nodes.get(0).translation.set(-3.5f, 7f, -10.5f);
                break;
            default:

                // remove the added deer nodes from the root bone
                com.badlogic.gdx.graphics.g3d.model.Node deer = rootBone.getChild("DeerArmature", false, false);
                while (deer!=null) {
                    rootBone.removeChild(deer);
                    deer = rootBone.getChild("DeerArmature", false, false);
                }
                // and drop their model instances and all but the first deer controller
                deerInstances.clear();
                // Keeps index 0, the controller of the original deer.
                while (deerControllers.size > 1) {
                    deerControllers.removeIndex(deerControllers.size-1);
                }

                santaInstance.nodes.get(0).translation.set(-2f, 6f, -6f);
        }

        // Recomputes world transforms after the children and translation changed.
        santaInstance.calculateTransforms();
    }

    private void barrelRoll() {
        // With three deer a barrel roll is never played.
        if (deerCount==3) {
            return;
        }
        // Each gallop action loops 5 times at speed 1.75 with 0.25 s blending, after which libGDX
        // resumes the looping run animation.
        santaController.action("SantaArmature|GallopActionSanta", 5, 1.75f, null, 0.25f);
        for (AnimationController controller : deerControllers) {
            controller.action("DeerArmature|GallopAction", 5, 1.75f, null, 0.25f);
        }
        // The one-shot plays once at speed 0.2 with no transition time.
        oneShotController.animate("SantaArmature|BarrelRollAction", 1, 0.2f, null, 0f);
    }

    private void dash() {
        santaController.action("SantaArmature|GallopActionSanta", 2, 1.00f, null, 0.25f);
        for (AnimationController controller : deerControllers) {
            controller.action("DeerArmature|GallopAction", 2, 1.00f, null, 0.25f);
        }
        oneShotController.animate("SantaArmature|DashAction", 1, 0.15f, null, 0f);
    }

    private void deerLook() {
        oneShotController.animate("DeerArmature|DeerLookAction", 1, 0.25f, null, 0f);
    }

    private void fallDown() {
        oneShotController.animate("SantaArmature|FallDownAction", 1, 0.2f, null, 0f);
    }

    private void gallop() {
        santaController.action("SantaArmature|GallopActionSanta", 10, 1.75f, null, 0.25f);
        for (AnimationController controller : deerControllers) {
            controller.action("DeerArmature|GallopAction", 10, 1.75f, null, 0.25f);
        }
    }

    private void moonTour() {
        santaController.action("SantaArmature|GallopActionSanta", 25, 1.75f, null, 0.25f);
        for (AnimationController controller : deerControllers) {
            controller.action("DeerArmature|GallopAction", 25, 1.75f, null, 0.25f);
        }
        oneShotController.animate("SantaArmature|MoonTourAction", 1, 0.05f, null, 0f);
    }

    private void moonTourRoll() {
        santaController.action("SantaArmature|GallopActionSanta", 25, 1.75f, null, 0.25f);
        for (AnimationController controller : deerControllers) {
            controller.action("DeerArmature|GallopAction", 25, 1.75f, null, 0.25f);
        }
        oneShotController.animate("SantaArmature|MoonTourRollAction", 1, 0.05f, null, 0f);
    }

    private void randomCycle() {
        // MathUtils.random(7) is used as the index here, giving a choice from 0 to 7; randomCycleAlt
        // uses MathUtils.random(8), which can yield 8, and playAction ignores that value.
        playAction(MathUtils.random(7));
    }

    private void randomCycleAlt() {
        playAction(MathUtils.random(8));
    }

    private void rollOver() {
        santaController.action("SantaArmature|GallopActionSanta", 5, 1.75f, null, 0.25f);
        for (AnimationController controller : deerControllers) {
            controller.action("DeerArmature|GallopAction", 5, 1.75f, null, 0.25f);
        }
        oneShotController.animate("SantaArmature|RollOverAction", 1, 0.2f, null, 0f);
    }

    private void rollOverAlt() {
        santaController.action("SantaArmature|GallopActionSanta", 5, 1.75f, null, 0.25f);
        for (AnimationController controller : deerControllers) {
            controller.action("DeerArmature|GallopAction", 5, 1.75f, null, 0.25f);
        }
        oneShotController.animate("SantaArmature|RollOverAltAction", 1, 0.2f, null, 0f);
    }

    private void sideToSide() {
        oneShotController.animate("SantaArmature|SideToSideAction", 1, 0.2f, null, 0f);
    }

    private void spinAround() {
        santaController.action("SantaArmature|GallopActionSanta", 17, 1.75f, null, 0.25f);
        for (AnimationController controller : deerControllers) {
            controller.action("DeerArmature|GallopAction", 17, 1.75f, null, 0.25f);
        }
        oneShotController.animate("SantaArmature|SpinAroundAction", 1, 0.1f, null, 0f);
    }

    private void upDown() {
        santaController.action("SantaArmature|GallopActionSanta", 13, 1.75f, null, 0.25f);
        for (AnimationController controller : deerControllers) {
            controller.action("DeerArmature|GallopAction", 13, 1.75f, null, 0.25f);
        }
        oneShotController.animate("SantaArmature|UpDownAction", 1, 0.14f, null, 0f);
    }

    // determines if the shot controller is currently idling
    private boolean isIdle() {
        // Idle means no one-shot animation, or one whose loops have run out, and no queued action
        // in progress.
        return (oneShotController.current==null || oneShotController.current.loopCount==0) && (!oneShotController.inAction);
    }


    /**
     * Only events of type 2 matter, and they start a random action only when nothing else is
     * playing.
     */
    public void onAnimationEvent(float first, float second, int eventType, int detail) {
        if (!ready) return;
        if (eventType==2) {
            if (isIdle()) {
                randomCycle();
            }
        }
    }

    /**
     * Ids 0 to 7 pick an action; any other id does nothing.
     */
    public void playAction(int id) {
        switch (id) {
            case 0: deerLook(); break;
            case 1: sideToSide(); break;
            case 2: barrelRoll(); break;
            case 3: spinAround(); break;
            case 4: rollOver(); break;
            case 5: rollOverAlt(); break;
            case 6:
                // Even odds between the two moon tours.
                if (MathUtils.randomBoolean()) {
                    moonTour();
                } else {
                    moonTourRoll();
                }
                break;
            case 7: dash(); break;
            default: break;
        }
    }

    /**
     * Only render reads the override; renderTo always uses the base environment.
     */
    public void setEnvironment(Environment env) {
        this.overrideEnvironment = env;
    }

    @Override
    public void renderTo(ModelBatch target) {
        if (!ready) return;

        // only drawn while a one-shot animation is playing
        if (santaInstance != null && !isIdle()) {
            target.render(santaInstance, environment);
            for (ModelInstance deerInstance : deerInstances) {
                target.render(deerInstance, environment);
            }
        }
    }

    @Override
    public void onRegistered(Settings settings) {
        // Parsed as base 10; a non-numeric setting throws NumberFormatException.
        setDeerCount(Integer.parseInt(settings.getString("deerCount"), 10));
    }

    @Override
    public void onBooleanChanged(String name, Boolean value) {

    }

    @Override
    public void onStringChanged(String name, String value) {
        // Other setting names are ignored.
        if (name.equals("deerCount")) {
            setDeerCount(Integer.parseInt(value, 10));
        }
    }

    @Override
    public boolean isActive() {
        return ready;
    }

    @Override
    public void load() {
        context.load("data/santa/santa.g3db", Model.class);
    }

    @Override
    public void update(float delta) {
        if (!ready) return;

        // True during the first 100 ms of each 20-second wall-clock period; at about 16 ms per
        // frame that is some 6 frames, each with a 25% chance, and once one triggers isIdle turns
        // false.
        if ((System.currentTimeMillis() % 20000)<100 && isIdle() && MathUtils.randomBoolean(0.25f)) {
            randomCycleAlt();
        }

        santaController.update(delta);
        for (AnimationController deerController : deerControllers) {
            // Scaling each deer's delta by 0.9 to 1.1 per frame lets the deer drift out of step
            // with one another.
            deerController.update(MathUtils.random(0.9f, 1.1f) * delta);
        }
        oneShotController.update(delta);
    }

    /**
     * Ids 0, 1 and 8 always play; 2 to 7 play only one time in four, through playAction.
     */
    public void setAnimationIndex(int idx) {
        switch (idx) {
            case 0: deerLook(); break;
            case 1: sideToSide(); break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                if (MathUtils.randomBoolean(0.25f)) {
                    playAction(idx);
                }
                break;
            case 8: gallop(); break;
        }
    }

    public void randomFallOrSpin() {
        if (!ready) return;
        if (!isIdle()) {
            return;
        }
        if (MathUtils.randomBoolean()) {
            fallDown();
        } else {
            upDown();
        }
    }

    @Override
    public void dispose() {
        // Skips unloading if load never queued the model.
        if (!context.contains("data/santa/santa.g3db")) return;

        context.unload("data/santa/santa.g3db");
    }

    public void randomSideOrGallop() {
        if (!ready) return;
        if (!isIdle()) {
            return;
        }
        if (MathUtils.randomBoolean()) {
            sideToSide();
        } else {
            gallop();
        }
    }

    @Override
    public void start() {
        model = context.get("data/santa/santa.g3db", Model.class);

        // Edited before any instance is built, so santaInstance and later deer copies all start
        // from these attributes.
        Material mat = model.materials.get(0);

        mat.remove(ColorAttribute.Specular);
        mat.remove(FloatAttribute.Shininess);
        mat.remove(ColorAttribute.Emissive);
        mat.remove(ColorAttribute.Diffuse);
        mat.remove(BlendingAttribute.Type);

        // 35/255, about 0.137, gives a dim grey ambient.
        mat.set(new ColorAttribute(ColorAttribute.Ambient, 35f / 255f, 35f / 255f, 35f / 255f, 1f));

        DirectionalLightsAttribute dirLightsAttribute = new DirectionalLightsAttribute();
        DirectionalLight dl = new DirectionalLight();
        dl.setDirection(8f, -8f, -1f);
        // Components above 1 brighten the light beyond plain white.
        dl.color.r = 1.90f;
        dl.color.g = 1.90f;
        dl.color.b = 1.90f;
        dl.color.a = 1f;
        dirLightsAttribute.lights.add(dl);

        mat.set(dirLightsAttribute);

        santaInstance = new ModelInstance(model);
        santaInstance.nodes.get(0).translation.set(-2f, 6f, -6f);
        // After removing index 2 the santa root is still at index 0.
        com.badlogic.gdx.graphics.g3d.model.Node deer = santaInstance.nodes.removeIndex(2);

        Quaternion turn = new Quaternion();
        turn.setFromAxis(Vector3.Y, -90f);
        deer.rotation.mul(turn);
        // The new id keeps rebuildDeer's "DeerArmature" lookup from removing this deer.
        deer.id = "DeerArmature.Original";

        santaInstance.nodes.get(0).getChild("RootBone", true, true).addChild(deer);

        santaController = new AnimationController(santaInstance);
        santaController.setAnimation("SantaArmature|RunActionSanta", -1);

        // This controller animates santaInstance because the original deer node now lives in its
        // hierarchy.
        AnimationController controller = new AnimationController(santaInstance);
        controller.setAnimation("DeerArmature|RunAction", -1);

        deerControllers.add(controller);

        rebuildDeer(deerCount);

        // create the one-shot controller
        oneShotController = new AnimationController(santaInstance);
        // Lets a one-shot animation be started again while the same animation is playing.
        oneShotController.allowSameAnimation = true;

        // Set only after every controller exists, because update and the event handlers
        // dereference them.
        ready = true;

        // A tiny first step poses every controller's model before the first frame is drawn.
        update(0.001f);
    }

    @Override
    public void render() {
        if (!ready) return;

        if (santaInstance!=null) {
            // The override environment, when set, replaces the base one for santa and every deer
            // copy.
            if (overrideEnvironment!=null) {
                batch.render(santaInstance, overrideEnvironment);
                for (ModelInstance deerInstance : deerInstances) {
                    batch.render(deerInstance, overrideEnvironment);
                }
            } else {
                batch.render(santaInstance, environment);
                for (ModelInstance deerInstance : deerInstances) {
                    batch.render(deerInstance, environment);
                }
            }
        }
    }
}
