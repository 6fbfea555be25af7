package com.ixtebex.wspgooglescanner;

public final class R {
  private R() {}

  public static final class array {
    private array() {}

    public static final int pref_entries_face_detector_classification_mode = 0x7f020000;
    public static final int pref_entries_face_detector_contour_mode = 0x7f020001;
    public static final int pref_entries_face_detector_landmark_mode = 0x7f020002;
    public static final int pref_entries_face_detector_performance_mode = 0x7f020003;
    public static final int pref_entries_values_pose_detector_performance_mode = 0x7f020004;
    public static final int pref_entry_titles_face_mesh_use_case = 0x7f020005;
    public static final int pref_entry_values_face_detector_classification_mode = 0x7f020006;
    public static final int pref_entry_values_face_detector_contour_mode = 0x7f020007;
    public static final int pref_entry_values_face_detector_landmark_mode = 0x7f020008;
    public static final int pref_entry_values_face_detector_performance_mode = 0x7f020009;
    public static final int pref_entry_values_face_mesh_use_case = 0x7f02000a;
    public static final int pref_entry_values_pose_detector_performance_mode = 0x7f02000b;
  }

  public static final class color {
    private color() {}

    public static final int blue = 0x7f050021;
    public static final int blue_grey_400 = 0x7f050022;
    public static final int colorAccent = 0x7f05002b;
    public static final int colorPrimary = 0x7f05002c;
    public static final int colorPrimaryDark = 0x7f05002d;
    public static final int gray = 0x7f050041;
    public static final int light_green_700 = 0x7f050044;
    public static final int light_grey_400 = 0x7f050045;
    public static final int red = 0x7f05005c;
    public static final int white = 0x7f05006e;
  }

  public static final class dimen {
    private dimen() {}

    public static final int activity_horizontal_margin = 0x7f06004e;
    public static final int activity_vertical_margin = 0x7f06004f;
    public static final int padding_standard = 0x7f060075;
  }

  public static final class drawable {
    private drawable() {}

    public static final int ic_settings_white_24dp = 0x7f07009f;
    public static final int ic_switch_camera_white_48dp = 0x7f0700a0;
    public static final int ic_switch_camera_white_48dp_inset = 0x7f0700a1;
    public static final int list_item_background = 0x7f0700bb;
    public static final int logo_mlkit = 0x7f0700bf;
  }

  public static final class id {
    private id() {}

    public static final int graphic_overlay = 0x7f08008e;
    public static final int preview_view = 0x7f0800c4;
    public static final int preview_view_center = 0x7f0800c5;
    public static final int preview_view_grey_1 = 0x7f0800c6;
    public static final int preview_view_grey_2 = 0x7f0800c7;
    public static final int preview_view_grey_3 = 0x7f0800c8;
    public static final int preview_view_grey_4 = 0x7f0800c9;
    public static final int select_images_from_local = 0x7f0800e3;
    public static final int take_photo_using_camera = 0x7f080105;
    public static final int textView_title = 0x7f08010a;
  }

  public static final class layout {
    private layout() {}

    public static final int activity_vision_live_preview = 0x7f0b001c;
  }

  public static final class menu {
    private menu() {}

    public static final int camera_button_menu = 0x7f0c0000;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher = 0x7f0d0000;
  }

  public static final class string {
    private string() {}

    public static final int app_name = 0x7f0f0038;
    public static final int custom_object_detection = 0x7f0f0053;
    public static final int desc_camera_source_activity = 0x7f0f0054;
    public static final int desc_camerax_live_preview_activity = 0x7f0f0055;
    public static final int desc_cameraxsource_demo_activity = 0x7f0f0056;
    public static final int desc_still_image_activity = 0x7f0f0057;
    public static final int download_error = 0x7f0f0058;
    public static final int java_entry_title = 0x7f0f005f;
    public static final int kotlin_entry_title = 0x7f0f0060;
    public static final int low_storage_error = 0x7f0f0061;
    public static final int menu_item_settings = 0x7f0f0062;
    public static final int no_camera_permission = 0x7f0f0065;
    public static final int ok = 0x7f0f008c;
    public static final int permission_camera_rationale = 0x7f0f008e;
    public static final int pref_category_automl = 0x7f0f008f;
    public static final int pref_category_face_detection = 0x7f0f0090;
    public static final int pref_category_info = 0x7f0f0091;
    public static final int pref_category_key_camera = 0x7f0f0092;
    public static final int pref_category_object_detection = 0x7f0f0093;
    public static final int pref_category_pose_detection = 0x7f0f0094;
    public static final int pref_category_segmentation = 0x7f0f0095;
    public static final int pref_category_text_recognition = 0x7f0f0096;
    public static final int pref_category_title_camera = 0x7f0f0097;
    public static final int pref_dialog_message_face_detector_min_face_size = 0x7f0f0098;
    public static final int pref_entries_face_detector_classification_mode_all_classifications = 0x7f0f0099;
    public static final int pref_entries_face_detector_classification_mode_no_classifications = 0x7f0f009a;
    public static final int pref_entries_face_detector_contour_mode_all_contours = 0x7f0f009b;
    public static final int pref_entries_face_detector_contour_mode_no_contours = 0x7f0f009c;
    public static final int pref_entries_face_detector_landmark_mode_all_landmarks = 0x7f0f009d;
    public static final int pref_entries_face_detector_landmark_mode_no_landmarks = 0x7f0f009e;
    public static final int pref_entries_face_detector_performance_mode_accurate = 0x7f0f009f;
    public static final int pref_entries_face_detector_performance_mode_fast = 0x7f0f00a0;
    public static final int pref_entries_pose_detector_performance_mode_accurate = 0x7f0f00a1;
    public static final int pref_entries_pose_detector_performance_mode_fast = 0x7f0f00a2;
    public static final int pref_entry_values_face_detector_classification_mode_all_classifications = 0x7f0f00a3;
    public static final int pref_entry_values_face_detector_classification_mode_no_classifications = 0x7f0f00a4;
    public static final int pref_entry_values_face_detector_contour_mode_all_contours = 0x7f0f00a5;
    public static final int pref_entry_values_face_detector_contour_mode_no_contours = 0x7f0f00a6;
    public static final int pref_entry_values_face_detector_landmark_mode_all_landmarks = 0x7f0f00a7;
    public static final int pref_entry_values_face_detector_landmark_mode_no_landmarks = 0x7f0f00a8;
    public static final int pref_entry_values_face_detector_performance_mode_accurate = 0x7f0f00a9;
    public static final int pref_entry_values_face_detector_performance_mode_fast = 0x7f0f00aa;
    public static final int pref_entry_values_pose_detector_performance_mode_accurate = 0x7f0f00ab;
    public static final int pref_entry_values_pose_detector_performance_mode_fast = 0x7f0f00ac;
    public static final int pref_group_title_face_mesh = 0x7f0f00ad;
    public static final int pref_key_camera_live_viewport = 0x7f0f00ae;
    public static final int pref_key_camerax_front_camera_target_resolution = 0x7f0f00af;
    public static final int pref_key_camerax_rear_camera_target_resolution = 0x7f0f00b0;
    public static final int pref_key_face_mesh_use_case = 0x7f0f00b1;
    public static final int pref_key_front_camera_picture_size = 0x7f0f00b2;
    public static final int pref_key_front_camera_preview_size = 0x7f0f00b3;
    public static final int pref_key_group_recognized_text_in_blocks = 0x7f0f00b4;
    public static final int pref_key_info_hide = 0x7f0f00b5;
    public static final int pref_key_live_preview_face_detection_classification_mode = 0x7f0f00b6;
    public static final int pref_key_live_preview_face_detection_contour_mode = 0x7f0f00b7;
    public static final int pref_key_live_preview_face_detection_face_tracking = 0x7f0f00b8;
    public static final int pref_key_live_preview_face_detection_landmark_mode = 0x7f0f00b9;
    public static final int pref_key_live_preview_face_detection_min_face_size = 0x7f0f00ba;
    public static final int pref_key_live_preview_face_detection_performance_mode = 0x7f0f00bb;
    public static final int pref_key_live_preview_object_detector_enable_classification = 0x7f0f00bc;
    public static final int pref_key_live_preview_object_detector_enable_multiple_objects = 0x7f0f00bd;
    public static final int pref_key_live_preview_pose_detection_performance_mode = 0x7f0f00be;
    public static final int pref_key_live_preview_pose_detector_show_in_frame_likelihood = 0x7f0f00bf;
    public static final int pref_key_pose_detector_prefer_gpu = 0x7f0f00c0;
    public static final int pref_key_pose_detector_rescale_z = 0x7f0f00c1;
    public static final int pref_key_pose_detector_run_classification = 0x7f0f00c2;
    public static final int pref_key_pose_detector_visualize_z = 0x7f0f00c3;
    public static final int pref_key_rear_camera_picture_size = 0x7f0f00c4;
    public static final int pref_key_rear_camera_preview_size = 0x7f0f00c5;
    public static final int pref_key_segmentation_raw_size_mask = 0x7f0f00c6;
    public static final int pref_key_show_language_tag = 0x7f0f00c7;
    public static final int pref_key_show_text_confidence = 0x7f0f00c8;
    public static final int pref_key_still_image_object_detector_enable_classification = 0x7f0f00c9;
    public static final int pref_key_still_image_object_detector_enable_multiple_objects = 0x7f0f00ca;
    public static final int pref_key_still_image_pose_detection_performance_mode = 0x7f0f00cb;
    public static final int pref_key_still_image_pose_detector_show_in_frame_likelihood = 0x7f0f00cc;
    public static final int pref_screen = 0x7f0f00cd;
    public static final int pref_screen_title_camerax_live_preview = 0x7f0f00ce;
    public static final int pref_screen_title_cameraxsource_demo = 0x7f0f00cf;
    public static final int pref_screen_title_live_preview = 0x7f0f00d0;
    public static final int pref_screen_title_still_image = 0x7f0f00d1;
    public static final int pref_summary_camera_live_viewport = 0x7f0f00d2;
    public static final int pref_summary_pose_detector_prefer_gpu = 0x7f0f00d3;
    public static final int pref_summary_pose_detector_run_classification = 0x7f0f00d4;
    public static final int pref_title_camera_live_viewport = 0x7f0f00d5;
    public static final int pref_title_camerax_front_camera_target_resolution = 0x7f0f00d6;
    public static final int pref_title_camerax_rear_camera_target_resolution = 0x7f0f00d7;
    public static final int pref_title_face_detector_classification_mode = 0x7f0f00d8;
    public static final int pref_title_face_detector_contour_mode = 0x7f0f00d9;
    public static final int pref_title_face_detector_face_tracking = 0x7f0f00da;
    public static final int pref_title_face_detector_landmark_mode = 0x7f0f00db;
    public static final int pref_title_face_detector_min_face_size = 0x7f0f00dc;
    public static final int pref_title_face_detector_performance_mode = 0x7f0f00dd;
    public static final int pref_title_face_mesh_use_case = 0x7f0f00de;
    public static final int pref_title_front_camera_preview_size = 0x7f0f00df;
    public static final int pref_title_group_recognized_text_in_blocks = 0x7f0f00e0;
    public static final int pref_title_info_hide = 0x7f0f00e1;
    public static final int pref_title_object_detector_enable_classification = 0x7f0f00e2;
    public static final int pref_title_object_detector_enable_multiple_objects = 0x7f0f00e3;
    public static final int pref_title_pose_detector_performance_mode = 0x7f0f00e4;
    public static final int pref_title_pose_detector_prefer_gpu = 0x7f0f00e5;
    public static final int pref_title_pose_detector_rescale_z = 0x7f0f00e6;
    public static final int pref_title_pose_detector_run_classification = 0x7f0f00e7;
    public static final int pref_title_pose_detector_show_in_frame_likelihood = 0x7f0f00e8;
    public static final int pref_title_pose_detector_visualize_z = 0x7f0f00e9;
    public static final int pref_title_rear_camera_preview_size = 0x7f0f00ea;
    public static final int pref_title_segmentation_raw_size_mask = 0x7f0f00eb;
    public static final int pref_title_show_language_tag = 0x7f0f00ec;
    public static final int pref_title_show_text_confidence = 0x7f0f00ed;
    public static final int pref_toast_invalid_min_face_size = 0x7f0f00ee;
    public static final int select_image = 0x7f0f00f3;
    public static final int start_over = 0x7f0f00f4;
    public static final int toggle_turn_off = 0x7f0f00f6;
    public static final int toggle_turn_on = 0x7f0f00f7;
  }

  public static final class style {
    private style() {}

    public static final int AppTheme = 0x7f100005;
  }

  public static final class xml {
    private xml() {}

    public static final int preference_live_preview_quickstart = 0x7f120000;
    public static final int preference_still_image = 0x7f120001;
  }
}
