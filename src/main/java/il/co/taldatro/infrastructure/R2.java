/*
 * Copies resource numbers from R under the same names: nested Id copies each listed field of R.id,
 * and Layout copies each listed field of R.layout. Callers can write R2.Id.snap or
 * R2.Layout.frame_error and get the same int as the R field. Every entry is a single copy with
 * nothing computed. The fields are static final, so they cannot be reassigned once the nested
 * classes are initialised.
 */
package il.co.taldatro.infrastructure;

/**
 * No member belongs to an instance, since every field is static and sits in a nested class,
 * reached as R2.Id.top or R2.Layout.activity_preview.
 */
public final class R2 {
    /**
     * Each field takes the value of the field with the same name in R.id. That name must exist in
     * R.id exactly as written, or this class fails to compile.
     */
    public static final class Id {
        /**
         * Names are matched character for character, so preview_texture_view reads only
         * R.id.preview_texture_view. Renaming one side without the other breaks the build rather
         * than silently pointing at a different id.
         */
        public static final int preview_texture_view = R.id.preview_texture_view;
        public static final int preview_frame = R.id.preview_frame;
        public static final int img_preview = R.id.img_preview;
        public static final int img_previous_preview = R.id.img_previous_preview;
        public static final int preview_surface_view = R.id.preview_surface_view;
        public static final int snap = R.id.snap;
        /**
         * Two fields with the same name inside Id are a compile error, so each R.id name can
         * appear here at most once. A name may still repeat across Id and Layout, because they are
         * separate classes.
         */
        public static final int action0 = R.id.action0;
        public static final int action_bar = R.id.action_bar;
        public static final int action_bar_activity_content = R.id.action_bar_activity_content;
        public static final int action_bar_container = R.id.action_bar_container;
        public static final int action_bar_root = R.id.action_bar_root;
        public static final int action_bar_spinner = R.id.action_bar_spinner;
        public static final int action_bar_subtitle = R.id.action_bar_subtitle;
        public static final int action_bar_title = R.id.action_bar_title;
        public static final int action_context_bar = R.id.action_context_bar;
        public static final int action_divider = R.id.action_divider;
        public static final int action_menu_divider = R.id.action_menu_divider;
        public static final int action_menu_presenter = R.id.action_menu_presenter;
        public static final int action_mode_bar = R.id.action_mode_bar;
        public static final int action_mode_bar_stub = R.id.action_mode_bar_stub;
        public static final int action_mode_close_button = R.id.action_mode_close_button;
        public static final int activity_chooser_view_content = R.id.activity_chooser_view_content;
        public static final int adjust_height = R.id.adjust_height;
        public static final int adjust_width = R.id.adjust_width;
        /**
         * Mixed-case names such as alertTitle and buttonPanel are kept exactly as R.id spells
         * them. Rewriting them in underscore style would reference different R.id fields, which
         * would then have to exist for the build to pass.
         */
        public static final int alertTitle = R.id.alertTitle;
        public static final int always = R.id.always;
        public static final int auto = R.id.auto;
        public static final int beginning = R.id.beginning;
        public static final int bottom = R.id.bottom;
        /**
         * Each btn_ entry copies its own R.id field and none is derived from another, so two
         * entries hold equal numbers only if R.id gives them equal numbers.
         */
        public static final int btn_close = R.id.btn_close;
        public static final int btn_done = R.id.btn_done;
        public static final int btn_help = R.id.btn_help;
        public static final int btn_next = R.id.btn_next;
        public static final int btn_retake = R.id.btn_retake;
        public static final int btn_retry = R.id.btn_retry;
        public static final int buttonPanel = R.id.buttonPanel;
        public static final int cancel_action = R.id.cancel_action;
        public static final int center = R.id.center;
        public static final int center_horizontal = R.id.center_horizontal;
        public static final int center_vertical = R.id.center_vertical;
        public static final int checkbox = R.id.checkbox;
        public static final int chronometer = R.id.chronometer;
        public static final int clip_horizontal = R.id.clip_horizontal;
        public static final int clip_vertical = R.id.clip_vertical;
        public static final int collapseActionView = R.id.collapseActionView;
        public static final int contentPanel = R.id.contentPanel;
        public static final int custom = R.id.custom;
        public static final int customPanel = R.id.customPanel;
        public static final int dark = R.id.dark;
        public static final int decor_content_parent = R.id.decor_content_parent;
        public static final int default_activity_button = R.id.default_activity_button;
        public static final int design_bottom_sheet = R.id.design_bottom_sheet;
        /**
         * design_menu_item_action_area also appears in Layout. Here it reads
         * R.id.design_menu_item_action_area, while R2.Layout.design_menu_item_action_area reads
         * R.layout.design_menu_item_action_area, so the two share a name but need not be equal.
         */
        public static final int design_menu_item_action_area = R.id.design_menu_item_action_area;
        public static final int design_menu_item_action_area_stub = R.id.design_menu_item_action_area_stub;
        public static final int design_menu_item_text = R.id.design_menu_item_text;
        public static final int design_navigation_view = R.id.design_navigation_view;
        public static final int disableHome = R.id.disableHome;
        public static final int edit_query = R.id.edit_query;
        public static final int end = R.id.end;
        public static final int end_padder = R.id.end_padder;
        public static final int enterAlways = R.id.enterAlways;
        public static final int enterAlwaysCollapsed = R.id.enterAlwaysCollapsed;
        public static final int exitUntilCollapsed = R.id.exitUntilCollapsed;
        public static final int expand_activities_button = R.id.expand_activities_button;
        public static final int expanded_menu = R.id.expanded_menu;
        public static final int fill = R.id.fill;
        public static final int fill_horizontal = R.id.fill_horizontal;
        public static final int fill_vertical = R.id.fill_vertical;
        public static final int fixed = R.id.fixed;
        public static final int focus = R.id.focus;
        public static final int home = R.id.home;
        public static final int homeAsUp = R.id.homeAsUp;
        public static final int icon = R.id.icon;
        public static final int icon_only = R.id.icon_only;
        public static final int ifRoom = R.id.ifRoom;
        public static final int image = R.id.image;
        public static final int info = R.id.info;
        public static final int item_touch_helper_previous_elevation = R.id.item_touch_helper_previous_elevation;
        /**
         * layout_error is an entry of Id read from R.id. It is unrelated to R2.Layout.frame_error,
         * which comes from R.layout.
         */
        public static final int layout_error = R.id.layout_error;
        public static final int left = R.id.left;
        public static final int light = R.id.light;
        public static final int line1 = R.id.line1;
        public static final int line3 = R.id.line3;
        public static final int listMode = R.id.listMode;
        public static final int list_item = R.id.list_item;
        /**
         * lyt_loading, lyt_frame and lyt_error are three independent copies from R.id. Changing
         * which R.id field one of them names leaves the other two untouched.
         */
        public static final int lyt_loading = R.id.lyt_loading;
        public static final int lyt_frame = R.id.lyt_frame;
        public static final int lyt_error = R.id.lyt_error;
        public static final int media_actions = R.id.media_actions;
        public static final int middle = R.id.middle;
        public static final int mini = R.id.mini;
        public static final int multiply = R.id.multiply;
        public static final int navigation_header_container = R.id.navigation_header_container;
        public static final int never = R.id.never;
        public static final int none = R.id.none;
        public static final int normal = R.id.normal;
        public static final int parallax = R.id.parallax;
        public static final int parentPanel = R.id.parentPanel;
        public static final int pin = R.id.pin;
        public static final int progress = R.id.progress;
        public static final int progress_circular = R.id.progress_circular;
        public static final int progress_horizontal = R.id.progress_horizontal;
        public static final int radio = R.id.radio;
        public static final int right = R.id.right;
        public static final int screen = R.id.screen;
        public static final int scroll = R.id.scroll;
        public static final int scrollIndicatorDown = R.id.scrollIndicatorDown;
        public static final int scrollIndicatorUp = R.id.scrollIndicatorUp;
        public static final int scrollView = R.id.scrollView;
        public static final int scrollable = R.id.scrollable;
        public static final int search_badge = R.id.search_badge;
        public static final int search_bar = R.id.search_bar;
        public static final int search_button = R.id.search_button;
        public static final int search_close_btn = R.id.search_close_btn;
        public static final int search_edit_frame = R.id.search_edit_frame;
        public static final int search_go_btn = R.id.search_go_btn;
        public static final int search_mag_icon = R.id.search_mag_icon;
        public static final int search_plate = R.id.search_plate;
        public static final int search_src_text = R.id.search_src_text;
        public static final int search_voice_btn = R.id.search_voice_btn;
        public static final int select_dialog_listview = R.id.select_dialog_listview;
        public static final int shortcut = R.id.shortcut;
        public static final int showCustom = R.id.showCustom;
        public static final int showHome = R.id.showHome;
        public static final int showTitle = R.id.showTitle;
        public static final int snackbar_action = R.id.snackbar_action;
        public static final int snackbar_text = R.id.snackbar_text;
        public static final int spacer = R.id.spacer;
        public static final int split_action_bar = R.id.split_action_bar;
        /**
         * src_atop, src_in and src_over follow the same one-to-one rule: each holds exactly the
         * like-named R.id value and nothing more.
         */
        public static final int src_atop = R.id.src_atop;
        public static final int src_in = R.id.src_in;
        public static final int src_over = R.id.src_over;
        public static final int standard = R.id.standard;
        public static final int start = R.id.start;
        public static final int status_bar_latest_event_content = R.id.status_bar_latest_event_content;
        public static final int submit_area = R.id.submit_area;
        public static final int tabMode = R.id.tabMode;
        public static final int text = R.id.text;
        public static final int text2 = R.id.text2;
        public static final int textSpacerNoButtons = R.id.textSpacerNoButtons;
        public static final int time = R.id.time;
        public static final int title = R.id.title;
        public static final int title_template = R.id.title_template;
        public static final int top = R.id.top;
        public static final int topPanel = R.id.topPanel;
        public static final int touch_outside = R.id.touch_outside;
        public static final int txt_message = R.id.txt_message;
        public static final int txt_title = R.id.txt_title;
        public static final int up = R.id.up;
        public static final int useLogo = R.id.useLogo;
        public static final int view_offset_helper = R.id.view_offset_helper;
        public static final int wide = R.id.wide;
        public static final int withText = R.id.withText;
        /**
         * Being last has no meaning here, since Id keeps no count or range. Adding or removing an
         * entry changes no other field, as long as the matching R.id field exists.
         */
        public static final int wrap_content = R.id.wrap_content;
    }

    /**
     * Layout follows the same rule as Id but reads from R.layout. Each field takes the value of
     * the R.layout field with the same name, which must exist for the class to compile.
     */
    public static final class Layout {
        /**
         * The first three entries read activity_base_camera, activity_preview and activity_receipt
         * from R.layout. As in Id, position in the list has no effect on any value.
         */
        public static final int activity_base_camera = R.layout.activity_base_camera;
        public static final int activity_preview = R.layout.activity_preview;
        public static final int activity_receipt = R.layout.activity_receipt;
        public static final int abc_action_bar_title_item = R.layout.abc_action_bar_title_item;
        public static final int abc_action_bar_up_container = R.layout.abc_action_bar_up_container;
        public static final int abc_action_menu_item_layout = R.layout.abc_action_menu_item_layout;
        public static final int abc_action_menu_layout = R.layout.abc_action_menu_layout;
        public static final int abc_action_mode_bar = R.layout.abc_action_mode_bar;
        public static final int abc_action_mode_close_item_material = R.layout.abc_action_mode_close_item_material;
        public static final int abc_activity_chooser_view = R.layout.abc_activity_chooser_view;
        public static final int abc_activity_chooser_view_list_item = R.layout.abc_activity_chooser_view_list_item;
        public static final int abc_alert_dialog_button_bar_material = R.layout.abc_alert_dialog_button_bar_material;
        public static final int abc_alert_dialog_material = R.layout.abc_alert_dialog_material;
        public static final int abc_dialog_title_material = R.layout.abc_dialog_title_material;
        public static final int abc_expanded_menu_layout = R.layout.abc_expanded_menu_layout;
        public static final int abc_list_menu_item_checkbox = R.layout.abc_list_menu_item_checkbox;
        public static final int abc_list_menu_item_icon = R.layout.abc_list_menu_item_icon;
        public static final int abc_list_menu_item_layout = R.layout.abc_list_menu_item_layout;
        public static final int abc_list_menu_item_radio = R.layout.abc_list_menu_item_radio;
        public static final int abc_popup_menu_item_layout = R.layout.abc_popup_menu_item_layout;
        public static final int abc_screen_content_include = R.layout.abc_screen_content_include;
        public static final int abc_screen_simple = R.layout.abc_screen_simple;
        public static final int abc_screen_simple_overlay_action_mode = R.layout.abc_screen_simple_overlay_action_mode;
        public static final int abc_screen_toolbar = R.layout.abc_screen_toolbar;
        public static final int abc_search_dropdown_item_icons_2line = R.layout.abc_search_dropdown_item_icons_2line;
        public static final int abc_search_view = R.layout.abc_search_view;
        public static final int abc_select_dialog_material = R.layout.abc_select_dialog_material;
        public static final int design_bottom_sheet_dialog = R.layout.design_bottom_sheet_dialog;
        public static final int design_layout_snackbar = R.layout.design_layout_snackbar;
        public static final int design_layout_snackbar_include = R.layout.design_layout_snackbar_include;
        public static final int design_layout_tab_icon = R.layout.design_layout_tab_icon;
        public static final int design_layout_tab_text = R.layout.design_layout_tab_text;
        /**
         * Same name as the Id entry design_menu_item_action_area, but this one reads R.layout, so
         * R2.Layout.design_menu_item_action_area gives the layout number, not the id number.
         */
        public static final int design_menu_item_action_area = R.layout.design_menu_item_action_area;
        public static final int design_navigation_item = R.layout.design_navigation_item;
        public static final int design_navigation_item_header = R.layout.design_navigation_item_header;
        public static final int design_navigation_item_separator = R.layout.design_navigation_item_separator;
        public static final int design_navigation_item_subheader = R.layout.design_navigation_item_subheader;
        public static final int design_navigation_menu = R.layout.design_navigation_menu;
        public static final int design_navigation_menu_item = R.layout.design_navigation_menu_item;
        /**
         * frame_loading and frame_error are plain copies like every other entry, so
         * R2.Layout.frame_error is exactly R.layout.frame_error.
         */
        public static final int frame_loading = R.layout.frame_loading;
        public static final int frame_error = R.layout.frame_error;
        public static final int notification_media_action = R.layout.notification_media_action;
        public static final int notification_media_cancel_action = R.layout.notification_media_cancel_action;
        public static final int notification_template_big_media = R.layout.notification_template_big_media;
        public static final int notification_template_big_media_narrow = R.layout.notification_template_big_media_narrow;
        public static final int notification_template_media = R.layout.notification_template_media;
        public static final int notification_template_part_chronometer = R.layout.notification_template_part_chronometer;
        public static final int notification_template_part_time = R.layout.notification_template_part_time;
        public static final int select_dialog_item_material = R.layout.select_dialog_item_material;
        public static final int select_dialog_multichoice_material = R.layout.select_dialog_multichoice_material;
        public static final int select_dialog_singlechoice_material = R.layout.select_dialog_singlechoice_material;
        /**
         * An R.layout name not listed in this class has no counterpart in Layout. It needs another
         * line in the same form before R2.Layout can refer to it.
         */
        public static final int support_simple_spinner_dropdown_item = R.layout.support_simple_spinner_dropdown_item;
    }
}
