/*
 * A fixed set of static getters, each reading one string resource through the shared get helper.
 * No text is stored here: every call asks the resources from GBApplication.getAppResources()
 * again, so the result follows whatever configuration those resources hold at that moment, and two
 * calls can return different texts if it changes in between.
 */
package com.obvizo.v2.core.data.languages;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;

/**
 * The app's UI texts (string resources)
 */
public class Languages {

    /**
     * Resources.getString throws Resources.NotFoundException when the id has no resource, so a
     * missing key shows up as an exception here rather than as an empty string. Nothing is cached,
     * which keeps each getter a single lookup at the time of the call.
     */
    private static String get(int stringId) {
        return GBApplication.getAppResources().getString(stringId);
    }

    /**
     * The getters prefixed Accessibility read their own resources, apart from the visible labels
     * below, so their texts can be changed in each language without touching the button captions.
     */
    public static String getAccessibilityCustomSearchClearButton() {
        return get(R.string.lang_accessibility_custom_search_clear_button);
    }

    public static String getAccessibilitySoundPauseButton() {
        return get(R.string.lang_accessibility_sound_pause_button);
    }

    public static String getAccessibilitySoundPlayButton() {
        return get(R.string.lang_accessibility_sound_play_button);
    }

    public static String getAccessibilitySoundZoomImageButton() {
        return get(R.string.lang_accessibility_sound_zoom_image_button);
    }

    public static String getAccessibilityToolbarAddFavesButton() {
        return get(R.string.lang_accessibility_toolbar_add_faves_button);
    }

    public static String getAccessibilityToolbarCommentButton() {
        return get(R.string.lang_accessibility_toolbar_comment_button);
    }

    /**
     * The add and remove texts for the same toolbar button are two separate resources; the getters
     * return either one as it stands and do not look at any favourite state.
     */
    public static String getAccessibilityToolbarRemoveFavesButton() {
        return get(R.string.lang_accessibility_toolbar_remove_faves_button);
    }

    public static String getAccessibilityToolbarShareButton() {
        return get(R.string.lang_accessibility_toolbar_share_button);
    }

    public static String getActivateGeolocation() {
        return get(R.string.lang_activate_geolocation);
    }

    public static String getBuyTicket() {
        return get(R.string.lang_buy_ticket);
    }

    /**
     * getCancel and getGenericCancel read two different resources, so they may differ in a given
     * language even though both are cancel texts; swapping one call for the other can change what
     * the user sees.
     */
    public static String getCancel() {
        return get(R.string.lang_cancel);
    }

    public static String getChooseInLibrary() {
        return get(R.string.lang_choose_in_library);
    }

    /**
     * The CondensedToolbar getters read resources separate from the Accessibility toolbar ones
     * above, so each of the two sets can be changed without affecting the other.
     */
    public static String getCondensedToolbarComment() {
        return get(R.string.lang_condensed_toolbar_comment);
    }

    public static String getCondensedToolbarDeleteBookmark() {
        return get(R.string.lang_condensed_toolbar_delete_bookmark);
    }

    public static String getCondensedToolbarSaveBookmark() {
        return get(R.string.lang_condensed_toolbar_save_bookmark);
    }

    public static String getCondensedToolbarShare() {
        return get(R.string.lang_condensed_toolbar_share);
    }

    public static String getContinue() {
        return get(R.string.lang_continue);
    }

    public static String getCountry() {
        return get(R.string.lang_country);
    }

    public static String getEmailPlaceholder() {
        return get(R.string.lang_email_placeholder);
    }

    public static String getErrorTitle() {
        return get(R.string.lang_error_title);
    }

    public static String getEventsAllDay() {
        return get(R.string.lang_events_all_day);
    }

    public static String getFormMandatoryField() {
        return get(R.string.lang_form_mandatory_field);
    }

    public static String getFormSent() {
        return get(R.string.lang_form_sent);
    }

    public static String getGenericCancel() {
        return get(R.string.lang_generic_cancel);
    }

    /**
     * The MapGrenadine getters keep that name as it stands in their resource ids; each returns the
     * label text alone, with nothing added to it.
     */
    public static String getMapGrenadinePhone() {
        return get(R.string.lang_map_grenadine_phone);
    }

    public static String getMapGrenadineSeeRoute() {
        return get(R.string.lang_map_grenadine_see_route);
    }

    public static String getMapGrenadineSendMail() {
        return get(R.string.lang_map_grenadine_send_mail);
    }

    public static String getMapGrenadineWebsite() {
        return get(R.string.lang_map_grenadine_website);
    }

    public static String getMore() {
        return get(R.string.lang_more);
    }

    public static String getOk() {
        return get(R.string.lang_ok);
    }

    /**
     * The description and title are separate resources, returned independently; nothing here ties
     * one to the other.
     */
    public static String getParentalGateDescription() {
        return get(R.string.lang_parental_gate_description);
    }

    public static String getParentalGateTitle() {
        return get(R.string.lang_parental_gate_title);
    }

    public static String getPleaseEnterEmail() {
        return get(R.string.lang_please_enter_email);
    }

    public static String getPluginChoosePicture() {
        return get(R.string.lang_plugin_choose_picture);
    }

    public static String getPluginChooseVideo() {
        return get(R.string.lang_plugin_choose_video);
    }

    public static String getSelectOrTakePhoto() {
        return get(R.string.lang_select_or_take_photo);
    }

    public static String getSelectOrTakeVideo() {
        return get(R.string.lang_select_or_take_video);
    }

    public static String getUsePhotoInstructions() {
        return get(R.string.lang_use_photo_instructions);
    }

    public static String getUseVideoInstructions() {
        return get(R.string.lang_use_video_instructions);
    }

    public static String getWalkthroughGetStarted() {
        return get(R.string.lang_walkthrough_get_started);
    }

    public static String getWalkthroughNext() {
        return get(R.string.lang_walkthrough_next);
    }

    public static String getWalkthroughSkip() {
        return get(R.string.lang_walkthrough_skip);
    }

    public static String getWidgetHeaderSeeAll() {
        return get(R.string.lang_widget_header_see_all);
    }

    /**
     * Like every getter here, this returns the resource text exactly as stored; no format
     * arguments are applied, so any placeholders in the text are left for the caller to fill in.
     */
    public static String getYourEmailIsInvalid() {
        return get(R.string.lang_your_email_is_invalid);
    }
}
