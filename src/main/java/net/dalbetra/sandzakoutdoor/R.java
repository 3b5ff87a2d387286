package net.dalbetra.sandzakoutdoor;

public final class R {
  private R() {}

  public static final class array {
    private array() {}

    public static int app_language_tags=2130903042;

    public static int profile_days=2130903040;

    public static int profile_months=2130903041;
  }

  public static final class color {
    private color() {}

    public static int ic_launcher_background=2131099703;
  }

  public static final class drawable {
    private drawable() {}

    public static int brand_mountains=2131230723;

    public static int ic_hands_clap=2131230780;

    public static int ic_hands_clap_fill=2131230781;

    public static int so_logo=2131230814;
  }

  public static final class font {
    private font() {}

    public static int nunito_variable=2131296256;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher=2131623936;

    public static int ic_launcher_foreground=2131623937;

    public static int ic_launcher_round=2131623938;
  }

  public static final class string {
    private string() {}

    public static int about_contact=2131755008;

    public static int about_desc=2131755009;

    public static int about_dev=2131755010;

    public static int about_version=2131755011;

    public static int about_web=2131755012;

    public static int action_pause=2131755013;

    public static int action_resume=2131755014;

    public static int admin_ban_permanent=2131755015;

    public static int admin_banned=2131755016;

    public static int admin_options=2131755017;

    public static int admin_role_admin=2131755018;

    public static int admin_role_editor=2131755019;

    public static int admin_role_selected=2131755020;

    public static int admin_role_superadmin=2131755021;

    public static int admin_role_user=2131755022;

    public static int admin_search_placeholder=2131755023;

    public static int admin_title=2131755024;

    public static int admin_unban=2131755025;

    public static int all_routes_empty=2131755732;

    public static int app_name=2131755027;

    public static int appearance_dark=2131755028;

    public static int appearance_light=2131755029;

    public static int appearance_system=2131755030;

    public static int auth_create_account=2131755031;

    public static int auth_display_name=2131755032;

    public static int auth_email=2131755033;

    public static int auth_legal_consent=2131755034;

    public static int auth_login=2131755035;

    public static int auth_logout=2131755036;

    public static int auth_password=2131755037;

    public static int auth_password_confirm=2131755038;

    public static int auth_password_mismatch=2131755039;

    public static int auth_privacy=2131755040;

    public static int auth_tagline=2131755041;

    public static int auth_terms=2131755042;

    public static int auth_toggle_to_login=2131755043;

    public static int auth_toggle_to_register=2131755044;

    public static int auth_username=2131755045;

    public static int auth_verify_code_resent=2131755046;

    public static int auth_verify_confirm=2131755047;

    public static int auth_verify_enter_6_digits=2131755048;

    public static int auth_verify_prompt_email=2131755049;

    public static int auth_verify_prompt_generic=2131755050;

    public static int auth_verify_resend_code=2131755051;

    public static int auth_verify_resend_failed=2131755052;

    public static int auth_verify_title=2131755053;

    public static int bike_kind_mtb=2131755054;

    public static int bike_kind_road=2131755055;

    public static int bikes_add=2131755056;

    public static int bikes_back=2131755057;

    public static int bikes_cancel=2131755058;

    public static int bikes_delete=2131755059;

    public static int bikes_delete_error=2131755060;

    public static int bikes_edit=2131755061;

    public static int bikes_empty_body=2131755062;

    public static int bikes_empty_title=2131755063;

    public static int bikes_name=2131755064;

    public static int bikes_name_placeholder=2131755065;

    public static int bikes_new=2131755066;

    public static int bikes_retired=2131755067;

    public static int bikes_save=2131755068;

    public static int bikes_save_error=2131755069;

    public static int bikes_title=2131755070;

    public static int bikes_type=2131755071;

    public static int cat_camp=2131755079;

    public static int cat_cave=2131755080;

    public static int cat_hut=2131755081;

    public static int cat_izlet=2131755082;

    public static int cat_kupanje=2131755083;

    public static int cat_peak=2131755084;

    public static int cat_pecanje=2131755085;

    public static int cat_running=2131755086;

    public static int cat_slika=2131755087;

    public static int cat_spring=2131755088;

    public static int cat_swim_lake=2131755089;

    public static int cat_swim_river=2131755090;

    public static int cat_trailhead=2131755091;

    public static int cat_via_ferrata=2131755092;

    public static int cat_viewpoint=2131755093;

    public static int cat_waterfall=2131755094;

    public static int cd_back=2131755095;

    public static int chip_all=2131755096;

    public static int common_close=2131755099;

    public static int cue_climb=2131755118;

    public static int cue_climb_cap=2131755119;

    public static int cue_descent=2131755120;

    public static int cue_descent_cap=2131755121;

    public static int cue_detail=2131755122;

    public static int cue_in_dist=2131755123;

    public static int cue_mode_off=2131755124;

    public static int cue_mode_screen=2131755125;

    public static int cue_mode_screen_voice=2131755126;

    public static int cue_mode_voice=2131755127;

    public static int cue_starts=2131755128;

    public static int cue_text=2131755129;

    public static int cue_voice_in=2131755130;

    public static int cue_voice_len_km=2131755131;

    public static int cue_voice_len_m=2131755132;

    public static int cue_voice_starts=2131755133;

    public static int cue_voice_tail=2131755134;

    public static int detail_achievements=2131755137;

    public static int detail_add=2131755138;

    public static int detail_add_comment=2131755139;

    public static int detail_add_person=2131755140;

    public static int detail_back=2131755141;

    public static int detail_cancel=2131755142;

    public static int detail_comments=2131755143;

    public static int detail_cover=2131755144;

    public static int detail_delete=2131755145;

    public static int detail_delete_confirm_message=2131755146;

    public static int detail_delete_confirm_title=2131755147;

    public static int detail_edit=2131755148;

    public static int detail_hide=2131755149;

    public static int detail_kudos=2131755150;

    public static int detail_no_photos=2131755151;

    public static int detail_ok=2131755152;

    public static int detail_photo_hint=2131755153;

    public static int detail_photos=2131755154;

    public static int detail_remove=2131755155;

    public static int detail_save=2131755156;

    public static int detail_search_users=2131755157;

    public static int detail_send=2131755158;

    public static int detail_set_cover=2131755159;

    public static int detail_stat_ascent=2131755160;

    public static int detail_stat_avg=2131755161;

    public static int detail_stat_cadence=2131755162;

    public static int detail_stat_calories=2131755163;

    public static int detail_stat_descent=2131755164;

    public static int detail_stat_distance=2131755165;

    public static int detail_stat_hr=2131755166;

    public static int detail_stat_max=2131755167;

    public static int detail_stat_pace=2131755168;

    public static int detail_stat_power=2131755169;

    public static int detail_stat_time=2131755170;

    public static int detail_submit_failed=2131755171;

    public static int detail_submit_review=2131755172;

    public static int detail_submit_review_confirm_msg=2131755173;

    public static int detail_submit_review_confirm_title=2131755174;

    public static int detail_submit_review_msg=2131755175;

    public static int detail_submit_review_sent=2131755176;

    public static int detail_tag_hint=2131755177;

    public static int detail_tagged=2131755178;

    public static int detail_title=2131755179;

    public static int detail_unhide=2131755180;

    public static int detail_upload_failed=2131755181;

    public static int edit_activity_title=2131755183;

    public static int edit_bike_none=2131755184;

    public static int edit_description_placeholder=2131755185;

    public static int edit_field_bike=2131755186;

    public static int edit_field_description=2131755187;

    public static int edit_field_name=2131755188;

    public static int edit_field_photos=2131755189;

    public static int edit_field_visibility=2131755190;

    public static int edit_name_placeholder=2131755191;

    public static int edit_save=2131755192;

    public static int edit_save_error=2131755193;

    public static int error_generic=2131755717;

    public static int error_network=2131755194;

    public static int error_server=2131755195;

    public static int explore_close=2131755196;

    public static int explore_count_all=2131755197;

    public static int explore_count_places=2131755198;

    public static int explore_count_routes=2131755199;

    public static int explore_create_route=2131755200;

    public static int explore_create_segment=2131755201;

    public static int explore_details=2131755202;

    public static int explore_dir_climb=2131755203;

    public static int explore_dir_descent=2131755204;

    public static int explore_dir_flat=2131755205;

    public static int explore_drawn_route_lost=2131755206;

    public static int explore_exit=2131755207;

    public static int explore_exit_without_saving=2131755208;

    public static int explore_failed=2131755209;

    public static int explore_layer_all=2131755210;

    public static int explore_layer_places=2131755211;

    public static int explore_layer_routes=2131755212;

    public static int explore_loading_places=2131755213;

    public static int explore_locked_pro=2131755214;

    public static int explore_map=2131755215;

    public static int explore_new_route=2131755216;

    public static int explore_new_segment=2131755217;

    public static int explore_ok=2131755218;

    public static int explore_pick_route_for_segment=2131755219;

    public static int explore_places_count=2131755220;

    public static int explore_points_hint=2131755221;

    public static int explore_pro_draw_body=2131755222;

    public static int explore_route_created=2131755223;

    public static int explore_route_name=2131755224;

    public static int explore_save=2131755225;

    public static int explore_segment_created=2131755226;

    public static int explore_segment_name=2131755227;

    public static int explore_sport=2131755228;

    public static int explore_stay=2131755229;

    public static int export_format_fit=2131755230;

    public static int export_format_gpx=2131755231;

    public static int fav_empty_body=2131755232;

    public static int fav_empty_title=2131755233;

    public static int fav_title=2131755234;

    public static int follow_channel_name=2131755235;

    public static int follow_keep_line=2131755236;

    public static int follow_title=2131755237;

    public static int follow_to_finish=2131755238;

    public static int friends_search_placeholder=2131755239;

    public static int friends_title=2131755240;

    public static int home_comments=2131755244;

    public static int home_feed_empty_body=2131755245;

    public static int home_feed_empty_title=2131755246;

    public static int home_find_friends=2131755247;

    public static int home_kudos=2131755248;

    public static int home_messages=2131755249;

    public static int home_notifications=2131755250;

    public static int home_pending_not_sent=2131755251;

    public static int home_stat_climb=2131755252;

    public static int home_stat_distance=2131755253;

    public static int home_stat_time=2131755254;

    public static int home_swipe_delete=2131755255;

    public static int home_swipe_hide=2131755256;

    public static int home_swipe_mute=2131755257;

    public static int home_tab_discover=2131755258;

    public static int home_tab_following=2131755259;

    public static int import_activity=2131755260;

    public static int import_duplicate_cancel=2131755261;

    public static int import_duplicate_merge=2131755262;

    public static int import_duplicate_message=2131755263;

    public static int import_duplicate_new=2131755264;

    public static int import_duplicate_title=2131755265;

    public static int import_from_file=2131755266;

    public static int import_from_watch=2131755267;

    public static int import_sheet_hint=2131755268;

    public static int language_bosnian=2131755271;

    public static int language_english=2131755272;

    public static int language_serbian=2131755273;

    public static int leader_approve=2131755274;

    public static int leader_attempts_count=2131755275;

    public static int leader_back=2131755276;

    public static int leader_bike_all=2131755277;

    public static int leader_bike_ebike=2131755278;

    public static int leader_bike_gravel=2131755279;

    public static int leader_bike_mtb=2131755280;

    public static int leader_bike_road=2131755281;

    public static int leader_bpm=2131755282;

    public static int leader_cancel=2131755283;

    public static int leader_delete=2131755729;

    public static int leader_done=2131755730;

    public static int leader_edit_route=2131755284;

    public static int leader_elev_gain=2131755285;

    public static int leader_empty_routes=2131755286;

    public static int leader_empty_segments=2131755287;

    public static int leader_export_gpx_fit=2131755288;

    public static int leader_export_route=2131755289;

    public static int leader_export_saved=2131755731;

    public static int leader_failed=2131755290;

    public static int leader_follow_route=2131755291;

    public static int leader_gender_all=2131755292;

    public static int leader_gender_female=2131755293;

    public static int leader_gender_male=2131755294;

    public static int leader_hide=2131755727;

    public static int leader_kind_routes=2131755295;

    public static int leader_kind_segments=2131755296;

    public static int leader_king=2131755297;

    public static int leader_king_of_hill=2131755298;

    public static int leader_mark_surface=2131755299;

    public static int leader_no_attempts=2131755300;

    public static int leader_no_efforts=2131755301;

    public static int leader_queen=2131755302;

    public static int leader_queen_of_hill=2131755303;

    public static int leader_record=2131755304;

    public static int leader_reject=2131755305;

    public static int leader_reject_reason=2131755306;

    public static int leader_reject_route=2131755307;

    public static int leader_rejected=2131755308;

    public static int leader_rename=2131755309;

    public static int leader_renamed=2131755310;

    public static int leader_revert=2131755728;

    public static int leader_riders_count=2131755311;

    public static int leader_route_approved=2131755312;

    public static int leader_route_markers=2131755313;

    public static int leader_route_segments=2131755314;

    public static int leader_segment_approved=2131755315;

    public static int leader_sent_for_review=2131755316;

    public static int leader_stat_climb=2131755317;

    public static int leader_stat_distance=2131755318;

    public static int leader_stat_grade=2131755319;

    public static int leader_status_label=2131755320;

    public static int leader_submit_for_review=2131755321;

    public static int leader_surface_label=2131755322;

    public static int leader_you_time=2131755323;

    public static int marker_gate=2131755388;

    public static int marker_hazard=2131755389;

    public static int marker_house=2131755390;

    public static int marker_shelter=2131755391;

    public static int marker_viewpoint=2131755392;

    public static int marker_water=2131755393;

    public static int messages_empty_body=2131755394;

    public static int messages_empty_title=2131755395;

    public static int messages_input_placeholder=2131755396;

    public static int messages_send=2131755397;

    public static int messages_send_first=2131755398;

    public static int messages_title=2131755399;

    public static int messages_you_prefix=2131755400;

    public static int metric_cad=2131755401;

    public static int metric_drag_hint=2131755402;

    public static int metric_ele=2131755403;

    public static int metric_hr=2131755404;

    public static int metric_pow=2131755405;

    public static int metric_speed=2131755406;

    public static int notif_comment=2131755409;

    public static int notif_empty_body=2131755410;

    public static int notif_empty_title=2131755411;

    public static int notif_follow=2131755412;

    public static int notif_kudos=2131755413;

    public static int notif_route_approved=2131755414;

    public static int notif_route_king_f=2131755415;

    public static int notif_route_king_lost_f=2131755416;

    public static int notif_route_king_lost_m=2131755417;

    public static int notif_route_king_m=2131755418;

    public static int notif_route_kom_f=2131755419;

    public static int notif_route_kom_m=2131755420;

    public static int notif_route_rejected=2131755421;

    public static int notif_tag=2131755422;

    public static int notif_title=2131755423;

    public static int onboard_health_body=2131755424;

    public static int onboard_health_cta=2131755425;

    public static int onboard_health_node_app=2131755426;

    public static int onboard_health_node_health=2131755427;

    public static int onboard_health_node_watch=2131755428;

    public static int onboard_health_step1_body=2131755429;

    public static int onboard_health_step1_title=2131755430;

    public static int onboard_health_step2_body=2131755431;

    public static int onboard_health_step2_title=2131755432;

    public static int onboard_health_step3_body=2131755433;

    public static int onboard_health_step3_title=2131755434;

    public static int onboard_health_title=2131755435;

    public static int place_add=2131755436;

    public static int place_approach_routes=2131755437;

    public static int place_approach_timing_note=2131755438;

    public static int place_approve=2131755439;

    public static int place_back=2131755440;

    public static int place_category_label=2131755441;

    public static int place_center_pin_hint=2131755442;

    public static int place_close=2131755443;

    public static int place_confirm=2131755444;

    public static int place_confirmations=2131755445;

    public static int place_description_label=2131755446;

    public static int place_description_placeholder=2131755447;

    public static int place_enter_name=2131755448;

    public static int place_error=2131755449;

    public static int place_how_to_get_there=2131755450;

    public static int place_name_label=2131755451;

    public static int place_name_placeholder=2131755452;

    public static int place_no_approach_routes=2131755453;

    public static int place_no_places_to_verify=2131755454;

    public static int place_photos_add=2131755733;

    public static int place_photos_add_more=2131755734;

    public static int place_photos_label=2131755455;

    public static int place_reject=2131755456;

    public static int place_submitted_for_review=2131755457;

    public static int place_verify_places=2131755458;

    public static int place_vote_down=2131755459;

    public static int place_vote_up=2131755460;

    public static int place_votes=2131755461;

    public static int pro_back=2131755462;

    public static int pro_client_feature=2131755463;

    public static int pro_feature_autopause=2131755464;

    public static int pro_feature_create=2131755465;

    public static int pro_feature_export=2131755466;

    public static int pro_feature_liveactivity=2131755467;

    public static int pro_feature_navigation=2131755468;

    public static int pro_feature_voice=2131755469;

    public static int pro_footer=2131755470;

    public static int pro_intro=2131755471;

    public static int pro_maintenance=2131755720;

    public static int pro_rematch=2131755723;

    public static int pro_rematch_body=2131755721;

    public static int pro_rematch_failed=2131755725;

    public static int pro_rematch_running=2131755722;

    public static int pro_rematch_started=2131755724;

    public static int pro_server_locked=2131755472;

    public static int pro_title=2131755473;

    public static int profile_activities=2131755474;

    public static int profile_all_routes=2131755726;

    public static int profile_bikes=2131755475;

    public static int profile_climb=2131755476;

    public static int profile_daily_intensity=2131755477;

    public static int profile_favorites=2131755478;

    public static int profile_logout=2131755479;

    public static int profile_monthly_volume=2131755480;

    public static int profile_mostly_weekdays=2131755481;

    public static int profile_mostly_weekends=2131755482;

    public static int profile_no_activities=2131755483;

    public static int profile_no_activities_year=2131755484;

    public static int profile_pro_control=2131755485;

    public static int profile_routes_pending=2131755486;

    public static int profile_segments_pending=2131755487;

    public static int profile_settings=2131755488;

    public static int profile_strongest_day=2131755489;

    public static int profile_strongest_month=2131755490;

    public static int profile_title=2131755491;

    public static int profile_total=2131755492;

    public static int profile_total_minutes=2131755493;

    public static int profile_user_fallback=2131755494;

    public static int profile_users=2131755495;

    public static int profile_verify_places=2131755496;

    public static int rec_suffix_autopause=2131755499;

    public static int rec_suffix_pause=2131755500;

    public static int record_add_photos=2131755501;

    public static int record_auto_pause=2131755502;

    public static int record_battery_saver=2131755503;

    public static int record_cancel=2131755504;

    public static int record_cancel_action=2131755505;

    public static int record_channel_name=2131755506;

    public static int record_collapse=2131755507;

    public static int record_done=2131755508;

    public static int record_error_generic=2131755509;

    public static int record_expand=2131755510;

    public static int record_finish=2131755511;

    public static int record_friends=2131755512;

    public static int record_import_error=2131755513;

    public static int record_import_file=2131755514;

    public static int record_import_no_gps=2131755515;

    public static int record_import_no_recent=2131755516;

    public static int record_import_permission_denied=2131755517;

    public static int record_import_read_failed=2131755518;

    public static int record_import_unavailable=2131755519;

    public static int record_import_unsupported_format=2131755520;

    public static int record_import_watch=2131755521;

    public static int record_label_name=2131755522;

    public static int record_label_visibility=2131755523;

    public static int record_location_disabled=2131755524;

    public static int record_name_placeholder=2131755525;

    public static int record_pause=2131755526;

    public static int record_photos_selected=2131755527;

    public static int record_pick_activity=2131755528;

    public static int record_pick_bike=2131755529;

    public static int record_pick_bike_title=2131755530;

    public static int record_place_label=2131755531;

    public static int record_place_none=2131755532;

    public static int record_place_pick=2131755533;

    public static int record_ready_prompt=2131755534;

    public static int record_recover_continue=2131755535;

    public static int record_recover_discard=2131755536;

    public static int record_recover_message=2131755537;

    public static int record_recover_save=2131755538;

    public static int record_recover_title=2131755539;

    public static int record_resume=2131755540;

    public static int record_save_error=2131755541;

    public static int record_save_kept_hint=2131755542;

    public static int record_save_ride=2131755543;

    public static int record_saved_message=2131755544;

    public static int record_search_users=2131755545;

    public static int record_show_map=2131755546;

    public static int record_start=2131755547;

    public static int record_stat_ascent=2131755548;

    public static int record_stat_distance=2131755549;

    public static int record_stat_distance_long=2131755550;

    public static int record_stat_max=2131755551;

    public static int record_stat_rain=2131755552;

    public static int record_stat_speed=2131755553;

    public static int record_stat_time=2131755554;

    public static int record_suffix_autopause=2131755555;

    public static int record_suffix_pause=2131755556;

    public static int record_tag_friends=2131755557;

    public static int record_widget_description=2131755558;

    public static int review_kind_places=2131755559;

    public static int review_kind_routes=2131755560;

    public static int review_kind_segments=2131755561;

    public static int review_no_items=2131755562;

    public static int route_status_approved=2131755563;

    public static int route_status_pending=2131755564;

    public static int route_status_private=2131755565;

    public static int route_status_rejected=2131755566;

    public static int routeedit_add=2131755567;

    public static int routeedit_add_span=2131755568;

    public static int routeedit_ascent_remaining=2131755569;

    public static int routeedit_back=2131755570;

    public static int routeedit_cancel=2131755571;

    public static int routeedit_delete=2131755572;

    public static int routeedit_delete_marker_title=2131755573;

    public static int routeedit_edit_hint=2131755574;

    public static int routeedit_edit_route_title=2131755575;

    public static int routeedit_error_load=2131755576;

    public static int routeedit_error_load_route=2131755577;

    public static int routeedit_exit=2131755578;

    public static int routeedit_exit_without_saving_title=2131755579;

    public static int routeedit_export_failed=2131755580;

    public static int routeedit_export_route=2131755581;

    public static int routeedit_failed=2131755582;

    public static int routeedit_follow_line=2131755583;

    public static int routeedit_follow_route_title=2131755584;

    public static int routeedit_mark_surface_title=2131755585;

    public static int routeedit_markers_hint=2131755586;

    public static int routeedit_markers_title=2131755587;

    public static int routeedit_new_marker_title=2131755588;

    public static int routeedit_no_pending_routes=2131755589;

    public static int routeedit_no_pending_segments=2131755590;

    public static int routeedit_note_optional=2131755591;

    public static int routeedit_off_route=2131755592;

    public static int routeedit_review_routes_title=2131755593;

    public static int routeedit_review_segments_title=2131755594;

    public static int routeedit_route_changes_lost=2131755595;

    public static int routeedit_route_saved=2131755596;

    public static int routeedit_save=2131755597;

    public static int routeedit_save_failed=2131755598;

    public static int routeedit_save_surfaces=2131755599;

    public static int routeedit_saved=2131755600;

    public static int routeedit_saved_with_class=2131755601;

    public static int routeedit_snap_to_path=2131755602;

    public static int routeedit_start_following=2131755603;

    public static int routeedit_stay=2131755604;

    public static int routeedit_stop=2131755605;

    public static int routeedit_surface_hint=2131755606;

    public static int routeedit_surfaces_changes_lost=2131755607;

    public static int routeedit_to_finish=2131755608;

    public static int routeedit_zoom_in=2131755609;

    public static int routeedit_zoom_out=2131755610;

    public static int segment_both_directions=2131755611;

    public static int segment_on_route_hint=2131755612;

    public static int settings_account=2131755614;

    public static int settings_add_photo=2131755615;

    public static int settings_appearance=2131755616;

    public static int settings_back=2131755617;

    public static int settings_bio=2131755618;

    public static int settings_change_photo=2131755619;

    public static int settings_delete_account=2131755620;

    public static int settings_delete_account_confirm=2131755621;

    public static int settings_delete_account_failed=2131755719;

    public static int settings_delete_account_hint=2131755622;

    public static int settings_error=2131755623;

    public static int settings_health_permissions=2131755624;

    public static int settings_health_permissions_hint=2131755625;

    public static int settings_health_permissions_open=2131755626;

    public static int settings_language=2131755627;

    public static int settings_lock_screen_display=2131755628;

    public static int settings_name=2131755629;

    public static int settings_profile=2131755630;

    public static int settings_profile_saved=2131755718;

    public static int settings_remove_photo=2131755631;

    public static int settings_save=2131755632;

    public static int settings_save_profile=2131755633;

    public static int settings_saved=2131755634;

    public static int settings_terrain_cues=2131755635;

    public static int settings_title=2131755636;

    public static int social_empty_activities=2131755637;

    public static int social_empty_followers=2131755638;

    public static int social_empty_following=2131755639;

    public static int social_empty_likes=2131755640;

    public static int social_friends=2131755641;

    public static int social_hub_title=2131755642;

    public static int social_no_messages=2131755643;

    public static int social_tab_likes=2131755644;

    public static int social_tagline=2131755645;

    public static int social_unread=2131755646;

    public static int social_your_activity=2131755647;

    public static int sport_hike=2131755648;

    public static int sport_mtb=2131755649;

    public static int sport_run=2131755650;

    public static int sport_swim=2131755651;

    public static int sport_via_ferrata=2131755652;

    public static int sport_walk=2131755653;

    public static int surface_asphalt=2131755658;

    public static int surface_class_mixed=2131755659;

    public static int surface_class_mtb=2131755660;

    public static int surface_class_road=2131755661;

    public static int surface_cobble=2131755662;

    public static int surface_dirt=2131755663;

    public static int surface_gravel=2131755664;

    public static int surface_singletrack=2131755665;

    public static int surface_unknown=2131755666;

    public static int surface_water=2131755667;

    public static int swim_lengths=2131755668;

    public static int swim_pool=2131755669;

    public static int swim_stroke_backstroke=2131755670;

    public static int swim_stroke_breaststroke=2131755671;

    public static int swim_stroke_butterfly=2131755672;

    public static int swim_stroke_freestyle=2131755673;

    public static int swim_stroke_mixed=2131755674;

    public static int swim_strokes=2131755675;

    public static int swim_style=2131755676;

    public static int swim_swolf_avg=2131755677;

    public static int tab_home=2131755680;

    public static int tab_map=2131755681;

    public static int tab_profile=2131755682;

    public static int tab_rank=2131755683;

    public static int tab_record=2131755684;

    public static int title_afternoon=2131755686;

    public static int title_day=2131755687;

    public static int title_evening=2131755688;

    public static int title_morning=2131755689;

    public static int title_night=2131755690;

    public static int update_action=2131755693;

    public static int update_available_msg=2131755694;

    public static int update_available_title=2131755695;

    public static int update_failed=2131755696;

    public static int update_later=2131755697;

    public static int update_required_msg=2131755698;

    public static int user_ban_1_day=2131755699;

    public static int user_ban_7_days=2131755700;

    public static int user_ban_permanent=2131755701;

    public static int user_banned=2131755702;

    public static int user_follow=2131755703;

    public static int user_following_label=2131755704;

    public static int user_message=2131755705;

    public static int user_mute=2131755706;

    public static int user_stat_activities=2131755707;

    public static int user_stat_followers=2131755708;

    public static int user_stat_following=2131755709;

    public static int user_unban=2131755710;

    public static int user_unhide_rides=2131755711;

    public static int user_unmute=2131755712;

    public static int visibility_followers=2131755713;

    public static int visibility_private=2131755714;

    public static int visibility_public=2131755715;

    public static int widget_ready=2131755716;
  }

  public static final class style {
    private style() {}

    public static int Theme_SandzakOutdoor=2131820586;
  }

  public static final class xml {
    private xml() {}

    public static int file_paths=2131951616;

    public static int record_widget_info=2131951617;
  }
}
