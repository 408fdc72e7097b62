/*
 * Builds a chat item's popup menu from a bitmask of BTN_ flags and reports taps to a single
 * listener. Each added entry uses its flag as its menu item id, so onMenuItemClick passes
 * item.getItemId() straight to the listener along with the object stored by setTag. Call setTag
 * before addButtons: the pin and favorite entries read the tag to choose their labels and are
 * skipped when it is not a DecoratedFeed.
 */
package com.belrazo.binder.ui.chat;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;

public class ChatPopupMenu extends PopupMenu implements PopupMenu.OnMenuItemClickListener
{
    /**
     * Each flag is a distinct power of two, from 1 to 32768, so several can be OR-ed into one mask
     * for addButtons, and each also serves as a menu item id.
     */
    public static final int BTN_COMMENT = 16;
    public static final int BTN_MEET = 64;
    public static final int BTN_NOTE = 32;
    public static final int BTN_ANNOTATE = 8;
    public static final int BTN_TODO = 128;
    public static final int BTN_SHARE = 1;
    public static final int BTN_ROTATE = 256;
    public static final int BTN_PIN = 4096;
    public static final int BTN_DOWNLOAD = 512;
    public static final int BTN_EDIT = 1024;
    public static final int BTN_FAVORITE = 8192;
    public static final int BTN_SAVE_TO_ALBUM = 2048;
    public static final int BTN_DELETE = 4;
    public static final int BTN_COPY = 2;
    public static final int BTN_PLAY = 16384;
    public static final int BTN_COPY_ADDRESS = 32768;

    /**
     * Returned unchanged with every tap; addMenuItem also inspects it when building the pin and
     * favorite entries.
     */
    private Object tag = null;

    /**
     * While this is null, onMenuItemClick still reports taps as handled but forwards them nowhere.
     */
    private ChatPopupMenu.OnPopupButtonsListener listener = null;

    public interface OnPopupButtonsListener
    {
        void onButtonClick(int id, Object tag);
    }

    /**
     * Registers itself as the item click listener, so every tap runs onMenuItemClick.
     */
    public ChatPopupMenu(View anchor)
    {
        super(anchor.getContext(), anchor);
        setOnMenuItemClickListener(this);

    }

    public void setTag(Object tag)
    {
        this.tag = tag;
    }

    public void setListener(ChatPopupMenu.OnPopupButtonsListener l)
    {
        listener = l;

    }

    /**
     * Entries appear in the order of these checks, not in flag order: a mask of BTN_DELETE |
     * BTN_SHARE, which is 5, adds Share first and Delete second. BTN_NOTE and BTN_ROTATE are not
     * tested here, so those bits add nothing, and a mask of 0 adds no entries.
     */
    public void addButtons(int buttons)
    {
        if ((buttons & ChatPopupMenu.BTN_FAVORITE) != 0)
        {
            addMenuItem(ChatPopupMenu.BTN_FAVORITE);
        }
        if ((buttons & ChatPopupMenu.BTN_COPY_ADDRESS) != 0)
        {
            addMenuItem(ChatPopupMenu.BTN_COPY_ADDRESS);
        }
        if ((buttons & ChatPopupMenu.BTN_SHARE) != 0)
        {
            addMenuItem(ChatPopupMenu.BTN_SHARE);
        }
        if ((buttons & ChatPopupMenu.BTN_COPY) != 0)
        {
            addMenuItem(ChatPopupMenu.BTN_COPY);
        }
        if ((buttons & ChatPopupMenu.BTN_SAVE_TO_ALBUM) != 0)
        {
            addMenuItem(ChatPopupMenu.BTN_SAVE_TO_ALBUM);
        }
        // The to-do entry needs both its bit and the branding's hasTodo() to be true.
        if ((buttons & ChatPopupMenu.BTN_TODO) != 0 && Branding.getInstance().hasTodo())
        {
            addMenuItem(ChatPopupMenu.BTN_TODO);
        }
        // The download entry also requires the device check on the application context to pass.
        if ((buttons & ChatPopupMenu.BTN_DOWNLOAD) != 0 && UIDevice.isDownloadManagerEnabled(ApplicationDelegate.getContext()))
        {
            addMenuItem(ChatPopupMenu.BTN_DOWNLOAD);
        }
        if ((buttons & ChatPopupMenu.BTN_PIN) != 0)
        {
            addMenuItem(ChatPopupMenu.BTN_PIN);
        }
        if ((buttons & ChatPopupMenu.BTN_DELETE) != 0)
        {
            addMenuItem(ChatPopupMenu.BTN_DELETE);
        }
        if ((buttons & ChatPopupMenu.BTN_ANNOTATE) != 0)
        {
            addMenuItem(ChatPopupMenu.BTN_ANNOTATE);
        }
        if ((buttons & ChatPopupMenu.BTN_EDIT) != 0)
        {
            addMenuItem(ChatPopupMenu.BTN_EDIT);
        }
        if ((buttons & ChatPopupMenu.BTN_COMMENT) != 0)
        {
            addMenuItem(ChatPopupMenu.BTN_COMMENT);
        }
        if ((buttons & ChatPopupMenu.BTN_MEET) != 0)
        {
            addMenuItem(ChatPopupMenu.BTN_MEET);
        }
        if ((buttons & ChatPopupMenu.BTN_PLAY) != 0)
        {
            addMenuItem(ChatPopupMenu.BTN_PLAY);
        }
    }

    /**
     * Adds one entry for a single flag, with no group and the same Menu.NONE order for every
     * entry, so entries keep the order in which addButtons adds them. A value that matches no case
     * adds nothing.
     */
    private void addMenuItem(int id)
    {
        switch (id)
        {
        case BTN_SHARE:
            super.getMenu().add(Menu.NONE, ChatPopupMenu.BTN_SHARE, Menu.NONE, R.string.Share);
            break;
        case BTN_COPY:
            super.getMenu().add(Menu.NONE, ChatPopupMenu.BTN_COPY, Menu.NONE, R.string.Copy_to);
            break;
        case BTN_DELETE:
            super.getMenu().add(Menu.NONE, ChatPopupMenu.BTN_DELETE, Menu.NONE, R.string.Delete);
            break;
        case BTN_PLAY:
            super.getMenu().add(Menu.NONE, ChatPopupMenu.BTN_PLAY, Menu.NONE, R.string.Play);
            break;

        case BTN_TODO:
            super.getMenu().add(Menu.NONE, ChatPopupMenu.BTN_TODO, Menu.NONE, R.string.Add_a_To_Do);
            break;

        case BTN_COMMENT:
            super.getMenu().add(Menu.NONE, ChatPopupMenu.BTN_COMMENT, Menu.NONE, R.string.Comments);
            break;
        // BTN_NOTE has a case but adds no entry.
        case BTN_NOTE:
            break;
        case BTN_ANNOTATE:
            super.getMenu().add(Menu.NONE, ChatPopupMenu.BTN_ANNOTATE, Menu.NONE, R.string.Annotation);
            break;
        case BTN_ROTATE:
            super.getMenu().add(Menu.NONE, ChatPopupMenu.BTN_ROTATE, Menu.NONE, R.string.Rotate);
            break;
        case BTN_EDIT:
            super.getMenu().add(Menu.NONE, ChatPopupMenu.BTN_EDIT, Menu.NONE, R.string.Edit);
            break;
        case BTN_PIN:
            // The label follows the feed's current pin state: Unpin when pinned, Pin otherwise.
            // Any other tag, including null, leaves the pin entry out.
            if (tag instanceof DecoratedFeed)
            {
                super.getMenu().add(Menu.NONE, ChatPopupMenu.BTN_PIN, Menu.NONE, ApplicationDelegate.getString(((DecoratedFeed)tag).getOriginalFeed().isPinned() ? R.string.Unpin_to_This_Binder : R.string.Pin_to_This_Binder));
            }
            break;
        case BTN_DOWNLOAD:
            super.getMenu().add(Menu.NONE, ChatPopupMenu.BTN_DOWNLOAD, Menu.NONE, R.string.Download);
            break;
        case BTN_FAVORITE:
            // Favorites follow the same pattern: Unfavorite when the feed is already a favorite,
            // Favorite otherwise.
            if (tag instanceof DecoratedFeed)
            {
                super.getMenu().add(Menu.NONE, ChatPopupMenu.BTN_FAVORITE, Menu.NONE, ((DecoratedFeed)tag).getOriginalFeed().isFavorite() ? R.string.Unfavorite : R.string.Favorite);
            }
            break;
        case BTN_SAVE_TO_ALBUM:
            super.getMenu().add(Menu.NONE, ChatPopupMenu.BTN_SAVE_TO_ALBUM, Menu.NONE, R.string.Save_to_Album);
            break;
        case BTN_COPY_ADDRESS:
            super.getMenu().add(Menu.NONE, ChatPopupMenu.BTN_COPY_ADDRESS, Menu.NONE, R.string.copy_address);
        }
    }

    /**
     * Returning true marks every tap as handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        if (listener != null)
        {
            listener.onButtonClick(item.getItemId(), tag);
        }
        return true;
    }
}
