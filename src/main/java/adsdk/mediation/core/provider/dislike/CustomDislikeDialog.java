package adsdk.mediation.core.provider.dislike;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;

/**
 * The app's own dislike dialog: one row per dislike reason and, when the ad has one, a row for the
 * personalization prompt. Picking a reason closes the dialog and tells the listener.
 */
public class CustomDislikeDialog extends TTDislikeDialogAbstract {

    public interface OnDislikeSelectedListener {
        void onItemClick(FilterWord filterWord);
    }

    public interface OnPersonalizationPromptClick {
        void onClick(PersonalizationPrompt promptInfo);
    }

    public DislikeInfo dislikeInfo;
    public OnDislikeSelectedListener onDislikeSelectedListener;
    public OnPersonalizationPromptClick onPromptClickListener;

    public CustomDislikeDialog(Context context, DislikeInfo dislikeInfo) {
        super(context);
        this.dislikeInfo = dislikeInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        PersonalizationPrompt prompt = dislikeInfo.getPersonalizationPrompt();
        if (prompt != null) {
            list.addView(row(prompt.getName(), v -> {
                if (onPromptClickListener != null) {
                    onPromptClickListener.onClick(prompt);
                }
            }));
        }
        for (FilterWord word : dislikeInfo.getFilterWords()) {
            list.addView(row(word.getName(), v -> {
                dismiss();
                if (onDislikeSelectedListener != null) {
                    onDislikeSelectedListener.onItemClick(word);
                }
            }));
        }
        setContentView(list);
    }

    private TextView row(String text, View.OnClickListener onClick) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setOnClickListener(onClick);
        return row;
    }

    public void setOnDislikeSelectedListener(OnDislikeSelectedListener listener) {
        this.onDislikeSelectedListener = listener;
    }

    public void setOnPromptClickListener(OnPersonalizationPromptClick listener) {
        this.onPromptClickListener = listener;
    }
}
