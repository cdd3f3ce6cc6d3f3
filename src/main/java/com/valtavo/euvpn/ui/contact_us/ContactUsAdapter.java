/*
 * Adapter that renders contact topics as rows and leaves the click handling to the subclass. Each
 * row shows the topic's Persian text when the device language is "fa", otherwise its English text.
 * Its action label and icon read next for topics marked other and send for the rest. A tap passes
 * the row's position and model to the abstract onItemClick.
 */
package com.valtavo.euvpn.ui.contact_us;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.valtavo.euvpn.R;
import com.valtavo.euvpn.data.models.ContactUsModel;
import com.valtavo.euvpn.databinding.ItemContactUsBinding;

import java.util.ArrayList;
import java.util.Locale;

public abstract class ContactUsAdapter extends RecyclerView.Adapter<ContactUsAdapter.MainHolder> {

    /**
     * Backing list for the rows, changed only through addAll and clear, which both notify the
     * view.
     */
    private final ArrayList<ContactUsModel> dataList = new ArrayList<>();

    public ContactUsAdapter() {
    }

    @Override
    public MainHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemContactUsBinding binding = ItemContactUsBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new MainHolder(binding);
    }

    @Override
    public void onBindViewHolder(MainHolder holder, int position) {
        holder.bind(position, dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void addAll(ArrayList<ContactUsModel> items) {
        dataList.addAll(items);
        // The inserted range starts at 0 and covers items.size() rows, which matches the new
        // positions when the list was empty before, as it is right after clear().
        notifyItemRangeInserted(0, items.size());
    }

    abstract void onItemClick(int position, ContactUsModel item);

    public void clear() {
        // The size is read before clearing, because getItemCount reads the list and would return 0
        // afterwards.
        int size = getItemCount();
        dataList.clear();
        notifyItemRangeRemoved(0, size);
    }

    public class MainHolder extends RecyclerView.ViewHolder {

        private final ItemContactUsBinding binding;

        public MainHolder(ItemContactUsBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(int position, ContactUsModel model) {
            // Only the language code decides: "fa" shows model.fa, and any other default, for
            // example "en" or "de", shows model.en.
            if ("fa".equals(Locale.getDefault().getLanguage())) {
                binding.txtText.setText(model.fa);
            } else {
                binding.txtText.setText(model.en);
            }
            // Other topics lead to another screen, so the row shows next in white. The rest send
            // directly and show send in color_main_3.
            if (model.other) {
                binding.txtSend.setText(R.string.next);
                binding.txtSend.setTextColor(ContextCompat.getColor(binding.txtSend.getContext(), R.color.white));
                binding.imgSend.setImageResource(R.drawable.ic_contact_us_next);
            } else {
                binding.txtSend.setText(R.string.send);
                binding.txtSend.setTextColor(ContextCompat.getColor(binding.txtSend.getContext(), R.color.color_main_3));
                binding.imgSend.setImageResource(R.drawable.ic_contact_us_send);
            }
            // The listener keeps the position and model from this bind and passes them to
            // onItemClick.
            binding.linearParent.setOnClickListener(view -> onItemClick(position, model));
        }
    }
}
