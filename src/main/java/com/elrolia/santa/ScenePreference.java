/*
 * Settings row for one scene: when locked it shows a buy button with a price and a preview image,
 * when unlocked a use button styled as active or not. The setters for locked, price and active
 * call notifyChanged so the row is bound again, and onBindView then picks the visible controls.
 * onCreateView wires each control and the whole row to the three listeners, passing the preference
 * key and a string naming what was clicked.
 */
package com.elrolia.santa;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

public class ScenePreference extends Preference {
    private boolean locked = false;
    /**
     * Each listener may stay null; clicks meant for it are then ignored.
     */
    private ActionListener buyListener = null;
    private ActionListener previewListener = null;
    private ActionListener useListener = null;
    /**
     * Shown on the buy button until setPriceText replaces it.
     */
    private String priceText = "..";
    private boolean active = false;

    /**
     * Listeners are read when a click happens, so they can be set before or after the view exists,
     * without a rebind.
     */
    public void setPreviewListener(ActionListener previewListener) {
        this.previewListener = previewListener;

    }

    public void setPriceText(String priceText) {
        this.priceText = priceText;
        this.notifyChanged();
    }

    public void setActive(boolean active) {
        this.active = active;
        this.notifyChanged();
    }

    public interface ActionListener {
        public void onAction(String key, String intent);
    }

    public ScenePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public ScenePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ScenePreference(Context context) {
        super(context);
    }


    public void setBuyListener(ActionListener buyListener) {
        this.buyListener = buyListener;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        this.notifyChanged();
    }

    public void setUseListener(ActionListener useListener) {
        this.useListener = useListener;
    }

    @Override
    protected void onBindView(View view) {
        ImageView preview = (ImageView) view.findViewById(R.id.scenePreferencePreviewBtn);
        Button buy = (Button) view.findViewById(R.id.scenePreferenceBuyBtn);
        Button use = (Button) view.findViewById(R.id.scenePreferenceUseBtn);
        // Locked: buy and preview shown, use hidden, purchase summary set. Unlocked: the reverse,
        // with an empty summary.
        if (locked) {
            buy.setVisibility(View.VISIBLE);
            buy.setText(priceText);
            preview.setVisibility(View.VISIBLE);
            use.setVisibility(View.GONE);
            setSummary(R.string.purchase_summary);
        } else {
            buy.setVisibility(View.GONE);
            preview.setVisibility(View.GONE);
            use.setVisibility(View.VISIBLE);
            setSummary("");
            // The active scene's use button shows the active label on the gray colour; others show
            // the use label on blue.
            if (active) {
                use.setText(R.string.active_button);
                use.setBackgroundColor(getContext().getResources().getColor(R.color.GrayActive));
            } else {
                use.setText(R.string.use_button);
                use.setBackgroundColor(getContext().getResources().getColor(R.color.BlueUse));
            }

        }


        // The base class binds title and summary after the summary has been set above.
        super.onBindView(view);

    }

    @Override
    protected void onClick() {
        super.onClick();

    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Listeners are attached once per created view; binding only changes visibility and text.
        View view = super.onCreateView(parent);
        Button use = (Button) view.findViewById(R.id.scenePreferenceUseBtn);
        use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (useListener != null)
                    useListener.onAction(getKey(), "scenePreferenceUseBtn");
            }
        });
        Button buy = (Button) view.findViewById(R.id.scenePreferenceBuyBtn);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buyListener != null)
                    buyListener.onAction(getKey(), "scenePreferenceBuyBtn");
            }
        });
        ImageView preview = (ImageView) view.findViewById(R.id.scenePreferencePreviewBtn);
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (previewListener != null)
                    previewListener.onAction(getKey(), "scenePreferencePreviewBtn");
            }
        });
        // A tap on the row outside the buttons previews a locked scene or uses an unlocked one,
        // with intent strings that differ from the button ones.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locked) {
                    if (previewListener != null)
                        previewListener.onAction(getKey(), "viewLockedPreviewClick");
                } else {
                    if (useListener != null)
                        useListener.onAction(getKey(), "viewUnlockedUseClick");
                }
            }
        });
        return view;
    }

}
