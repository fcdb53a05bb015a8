/*
 * Shows one plugin's buttons as a row of views, picking one of five layouts from each button's
 * buttonType. updateButtons diffs the new list against the current one with ButtonDiffCallback,
 * replaces the backing list and dispatches the changes; onBindViewHolder then calls the matching
 * holder's bind. Every holder gets the same forwarding listener, and bind tags each row root with
 * its FloatingSettingsButton, so the handler set through setClickListener reads the button back
 * from the clicked view's tag. Icons are resolved through the context given to setContext, and
 * while that is null every icon stays empty.
 */
package app.floating

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.util.hide
import app.util.show
import com.samsung.android.game.obrevia.R
import app.databinding.ConstraintImageTextBinding
import app.databinding.ContentBindingBase
import app.databinding.IconTextBindingBase
import app.databinding.ImageBindingBase
import app.databinding.TextBindingBase
import floating.settings.ButtonDiffCallback
import floating.settings.FloatingSettingsButton

internal class ButtonsAdapter : RecyclerView.Adapter<ButtonsAdapter.ButtonBaseViewHolder>() {
    /**
     * Backing list for positions and ids; it is replaced only inside updateButtons, right before
     * the diff result is dispatched, so the adapter never reports counts that disagree with the
     * dispatched changes.
     */
    private val buttons = mutableListOf<FloatingSettingsButton>()
    /**
     * Read at click time by currentListener, so while it is null a tap on a row does nothing.
     */
    private var clickListener: View.OnClickListener? = null
    /**
     * Context used to resolve icon resource ids; FloatingSettingsAdapter sets it to the plugin's
     * package context, which can differ from the row views' own context used for colors.
     */
    private var context: Context? = null
    /**
     * Holders keep this one listener, which forwards to the listener set last, so a reused row
     * reports clicks for the package it shows now.
     */
    private val currentListener = View.OnClickListener { v -> clickListener?.onClick(v) }

    /**
     * Ids come from getItemId, so RecyclerView can match a button's view across updates by its
     * eventIdStr.
     */
    init {
        setHasStableIds(true)
    }
    /**
     * viewType is the buttonType from getItemViewType: 1 gives text only, 2 text with two icons, 3
     * a vertical icon and text, 4 a horizontal icon and text, and any other value, including the 0
     * used by the built-in hide buttons, falls through to icon only.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ButtonBaseViewHolder {
        return when (viewType) {
            1 -> {
                val binding = DataBindingUtil.inflate<TextBindingBase>(
                    LayoutInflater.from(parent.context),
                    R.layout.floating_settings_item_button_text_only, parent, false)
                TextOnlyButtonViewHolder(binding, currentListener)
            }
            2 -> {
                val binding = DataBindingUtil.inflate<ContentBindingBase>(
                    LayoutInflater.from(parent.context),
                    R.layout.floating_settings_item_button_text_superscripticon_icon, parent, false)
                SuperscriptButtonViewHolder(binding, currentListener)
            }
            3 -> {
                val binding = DataBindingUtil.inflate<ConstraintImageTextBinding>(
                    LayoutInflater.from(parent.context),
                    R.layout.floating_settings_item_button_vertical_icon_text, parent, false)
                VerticalButtonViewHolder(binding, currentListener)
            }
            4 -> {
                val binding = DataBindingUtil.inflate<IconTextBindingBase>(
                    LayoutInflater.from(parent.context),
                    R.layout.floating_settings_item_button_horizontal_button_text, parent, false)
                HorizontalTextButtonViewHolder(binding, currentListener)
            }
            else -> {
                val binding = DataBindingUtil.inflate<ImageBindingBase>(
                    LayoutInflater.from(parent.context),
                    R.layout.floating_settings_item_button_icon_only, parent, false)
                IconOnlyButtonViewHolder(binding, currentListener)
            }
        }
    }

    /**
     * Base holder that keeps the binding and the shared listener; each subclass calls super.bind
     * first so tag, listener and visibility are set before its own views are filled.
     */
    abstract class ButtonBaseViewHolder(mBinding: ViewDataBinding, v: View.OnClickListener?) : RecyclerView.ViewHolder(mBinding.root) {
        protected val binding = mBinding
        protected val clickListener = v
        open fun bind(button: FloatingSettingsButton, context: Context?) {
            // The click handler finds the tapped button through this tag, so it must be set on
            // every bind of a reused view.
            binding.root.tag = button
            binding.root.setOnClickListener(clickListener)
            // The root is shown on every bind, whatever state the reused view was left in.
            binding.root.show()
        }

        /**
         * A null context or any exception while loading leaves target null, and setting that null
         * clears the image, so a reused view never keeps the previous button's icon.
         */
        protected fun loadIcon(context: Context?, imageView: ImageView, resId: Int) {
            var target: Drawable? = null
            try {
                target = context?.getDrawable(resId)
            } catch (e: Exception) {}
            imageView.setImageDrawable(target)
        }
    }

    class IconOnlyButtonViewHolder(mBinding: ImageBindingBase, listener: View.OnClickListener?)
        : ButtonBaseViewHolder(mBinding, listener) {
        private val mBinding = mBinding
        override fun bind(button: FloatingSettingsButton, context: Context?) {
            super.bind(button, context)
            loadIcon(context, mBinding.ivImage, button.imageResId)
        }
    }

    class TextOnlyButtonViewHolder(mBinding: TextBindingBase, listener: View.OnClickListener?)
        : ButtonBaseViewHolder(mBinding, listener) {
        private val mBinding = mBinding
        override fun bind(button: FloatingSettingsButton, context: Context?) {
            super.bind(button, context)
            mBinding.tvText.text = button.text
        }
    }

    class SuperscriptButtonViewHolder(mBinding: ContentBindingBase, listener: View.OnClickListener?)
        : ButtonBaseViewHolder(mBinding, listener) {
        private val mBinding = mBinding
        override fun bind(button: FloatingSettingsButton, context: Context?) {
            super.bind(button, context)
            // A zero imageResId means no first icon, so that view is hidden rather than loaded;
            // ivSecond has no such check and is loaded on every bind.
            if (button.imageResId != 0) {
                mBinding.ivFirst.show()
                loadIcon(context, mBinding.ivFirst, button.imageResId)
            } else {
                mBinding.ivFirst.hide()
            }
            loadIcon(context, mBinding.ivSecond, button.imageResId2)
            mBinding.tvTitle.text = button.text
        }
    }
    class VerticalButtonViewHolder(mBinding: ConstraintImageTextBinding, listener: View.OnClickListener?)
        : ButtonBaseViewHolder(mBinding, listener) {
        private val mBinding = mBinding
        override fun bind(button: FloatingSettingsButton, context: Context?) {
            super.bind(button, context)
            // Colors are taken from the row's own context, while the icon below is loaded from the
            // context the adapter was given.
            val ctx = mBinding.root.context

            // fillBackground is compared with true, so both null and false take the plain branch
            // with the icon-only background.
            if (button.fillBackground == true) {
                mBinding.root.setBackgroundResource(R.drawable.floating_settings_plugin_button_background_vertical_icon_text)
                mBinding.iconView.imageTintList = ColorStateList.valueOf(ctx.getColor(R.color.floating_plugin_button_vertical_icon_text_imagetint))
                mBinding.titleView.setTextColor(ctx.getColor(R.color.floating_plugin_button_vertical_icon_text_textcolor))
            } else {
                mBinding.root.setBackgroundResource(R.drawable.floating_settings_plugin_button_background_icon_only)
                mBinding.iconView.imageTintList = ColorStateList.valueOf(ctx.getColor(R.color.floating_plugin_button_vertical_icon_text_background))
                mBinding.titleView.setTextColor(ctx.getColor(R.color.floating_plugin_button_vertical_icon_text_background))
            }

            loadIcon(context, mBinding.iconView, button.imageResId)
            mBinding.titleView.text = button.text
        }
    }
    class HorizontalTextButtonViewHolder(mBinding: IconTextBindingBase, listener: View.OnClickListener?)
        : ButtonBaseViewHolder(mBinding, listener) {
        private val mBinding = mBinding
        override fun bind(button: FloatingSettingsButton, context: Context?) {
            super.bind(button, context)
            val ctx = mBinding.root.context

            // Same true-versus-anything-else split as the vertical holder, but only the tint and
            // text color change; the root background is not touched here.
            if (button.fillBackground == true) {
                mBinding.ivIcon.imageTintList = ColorStateList.valueOf(ctx.getColor(R.color.floating_plugin_button_vertical_icon_text_imagetint))
                mBinding.tvText.setTextColor(ctx.getColor(R.color.floating_plugin_button_vertical_icon_text_textcolor))
            } else {
                mBinding.ivIcon.imageTintList = ColorStateList.valueOf(ctx.getColor(R.color.floating_plugin_button_vertical_icon_text_background))
                mBinding.tvText.setTextColor(ctx.getColor(R.color.floating_plugin_button_vertical_icon_text_background))
            }

            loadIcon(context, mBinding.ivIcon, button.imageResId)
            mBinding.tvText.text = button.text
        }
    }

    /**
     * The diff is computed while this.buttons still holds the old contents; only then is the list
     * replaced and the result dispatched, so RecyclerView sees moves, inserts and removals that
     * match the new positions.
     */
    fun updateButtons(buttons: List<FloatingSettingsButton>) {
        Log.i(TAG, "updateButtons " + buttons.size)
        val diffResult = DiffUtil.calculateDiff(ButtonDiffCallback(this.buttons, buttons))
        this.buttons.clear()
        this.buttons.addAll(buttons)
        diffResult.dispatchUpdatesTo(this)
    }

    override fun getItemCount(): Int = buttons.size
    /**
     * The id is the hash of eventIdStr widened to Long; a button with a null eventIdStr gets 0.
     */
    override fun getItemId(position: Int): Long = buttons[position].eventIdStr?.hashCode()?.toLong() ?: 0L
    /**
     * buttonType passes straight through as the view type that onCreateViewHolder switches on.
     */
    override fun getItemViewType(position: Int): Int = buttons[position].buttonType
    override fun onBindViewHolder(holder: ButtonBaseViewHolder, position: Int) {
        holder.bind(buttons[position], context)
    }

    /**
     * Only swaps the handler that currentListener forwards to, so rows already created use the new
     * one on their next click without being rebound.
     */
    fun setClickListener(listener: View.OnClickListener?) {
        this.clickListener = listener
    }

    /**
     * Takes effect on the next bind; rows already bound keep icons loaded through the previous
     * context.
     */
    fun setContext(context: Context?) {
        this.context = context
    }

    companion object {
        private const val TAG = "FloatingSettingsButtonsAdapter"
    }
}
