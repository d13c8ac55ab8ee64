package com.weldatix.app.jjyong;

public final class R {
    private R() {}

    public static final class anim {
        public static int dialog_bottom_in = 2130771999;
        public static int dialog_bottom_out = 2130772000;

        private anim() {}
    }

    public static final class attr {
        public static int bgColor = 2130903163;
        public static int bgCorner = 2130903164;
        public static int bgSize = 2130903165;
        public static int divisionLineColor = 2130903454;
        public static int divisionLineSize = 2130903455;
        public static int hasShadow = 2130903608;
        public static int ios = 2130903701;
        public static int isOpened = 2130903706;
        public static int leftSwipe = 2130903822;
        public static int offColor = 2130903995;
        public static int offColorDark = 2130903996;
        public static int passwordColor = 2130904021;
        public static int passwordNumber = 2130904022;
        public static int passwordRadius = 2130904023;
        public static int primaryColor = 2130904065;
        public static int primaryColorDark = 2130904066;
        public static int ratioAspect = 2130904084;
        public static int shadowColor = 2130904123;
        public static int swipeEnable = 2130904224;

        private attr() {}
    }

    public static final class color {
        public static int black = 2131034147;
        public static int black11 = 2131034148;
        public static int black33 = 2131034149;
        public static int livenessCustomPromptColor = 2131034264;
        public static int livenessHomeActionLineDoingColor = 2131034265;
        public static int livenessHomeActionLineDoneColor = 2131034266;
        public static int livenessV5ExitLeftPromptColor = 2131034267;
        public static int livenessV5ExitRightPromptColor = 2131034268;
        public static int livenessV5HomeActionHatColor = 2131034269;
        public static int livenessV5HomeAgreementpageBottomButtonAfterClickColor = 2131034270;
        public static int livenessV5HomeAgreementpageBottomButtonBeforeClickColor = 2131034271;
        public static int livenessV5HomeCustomPromptBackgroundColor = 2131034272;
        public static int livenessV5HomeCustomPromptTextColor = 2131034273;
        public static int livenessV5HomeDeviceVerticalLongModeRemindColor = 2131034274;
        public static int livenessV5HomeDeviceVerticalRemindColor = 2131034275;
        public static int livenessV5HomeFailedRemindTextColor = 2131034276;
        public static int livenessV5HomeFinishContourLineColor = 2131034277;
        public static int livenessV5HomeNormalRemindTextColor = 2131034278;
        public static int livenessV5HomeProcessBarColor = 2131034279;
        public static int white = 2131034934;

        private color() {}
    }

    public static final class drawable {
        public static int android12splash = 2131165303;
        public static int background = 2131165306;
        public static int image_circle_normal = 2131165381;
        public static int image_circle_selected = 2131165382;
        public static int item_number_background = 2131165383;
        public static int launch_background = 2131165385;
        public static int layer_app_update = 2131165386;
        public static int liveness_action_down = 2131165387;
        public static int liveness_action_eye_close = 2131165388;
        public static int liveness_action_left = 2131165389;
        public static int liveness_action_mouth_close = 2131165390;
        public static int liveness_action_mouth_open = 2131165391;
        public static int liveness_action_nod_tips_icon = 2131165392;
        public static int liveness_action_normal = 2131165393;
        public static int liveness_action_right = 2131165394;
        public static int liveness_action_shake_tips_icon = 2131165395;
        public static int liveness_action_success_icon = 2131165396;
        public static int liveness_agreement_close_normal = 2131165397;
        public static int liveness_agreement_close_pressed = 2131165398;
        public static int liveness_agreement_noselected = 2131165399;
        public static int liveness_agreement_selected = 2131165400;
        public static int liveness_distance_mirror_light = 2131165401;
        public static int liveness_distance_move_image1 = 2131165402;
        public static int liveness_distance_move_image2 = 2131165403;
        public static int liveness_home_action_line_icon1 = 2131165404;
        public static int liveness_home_action_line_icon2 = 2131165405;
        public static int liveness_home_action_line_icon3 = 2131165406;
        public static int liveness_home_action_line_icon4 = 2131165407;
        public static int liveness_home_agreement = 2131165408;
        public static int liveness_home_back_highlight = 2131165409;
        public static int liveness_home_back_normal = 2131165410;
        public static int liveness_home_close = 2131165411;
        public static int liveness_home_close_white = 2131165412;
        public static int liveness_home_vertical_remind = 2131165413;
        public static int liveness_loading_icon = 2131165414;
        public static int selector_checkbox = 2131165489;
        public static int shape_app_blue_bac10 = 2131165490;
        public static int shape_blue_corner4 = 2131165491;
        public static int shape_cursor = 2131165492;
        public static int shape_gray_bac10 = 2131165493;
        public static int shape_white_bac10 = 2131165494;
        public static int splash = 2131165495;

        private drawable() {}
    }

    public static final class id {
        public static int cb_selected = 2131230840;
        public static int close = 2131230857;
        public static int container = 2131230863;
        public static int description1 = 2131230885;
        public static int description2 = 2131230886;
        public static int et_captcha1 = 2131230923;
        public static int et_captcha2 = 2131230924;
        public static int et_code = 2131230925;
        public static int et_newPhone = 2131230926;
        public static int et_phone = 2131230927;
        public static int fl_title = 2131230945;
        public static int forgotPassword = 2131230949;
        public static int img_arrow = 2131230980;
        public static int img_back = 2131230982;
        public static int img_clean = 2131230984;
        public static int img_close = 2131230985;
        public static int img_descriptionOne = 2131230986;
        public static int img_descriptionTwo = 2131230987;
        public static int img_icon = 2131230990;
        public static int img_line = 2131230991;
        public static int img_loading = 2131230992;
        public static int img_logo = 2131230994;
        public static int img_selected1 = 2131230995;
        public static int img_selected2 = 2131230996;
        public static int img_selected3 = 2131230997;
        public static int img_transparent = 2131230998;
        public static int iv_back = 2131231010;
        public static int iv_front = 2131231014;
        public static int keyboard = 2131231018;
        public static int ll_all = 2131231041;
        public static int ll_bottom = 2131231043;
        public static int ll_checkVersions = 2131231044;
        public static int ll_descriptionOne = 2131231046;
        public static int ll_descriptionTwo = 2131231047;
        public static int ll_empty = 2131231049;
        public static int ll_loading = 2131231053;
        public static int ll_noClick = 2131231054;
        public static int ll_protocol = 2131231055;
        public static int ll_situation1 = 2131231056;
        public static int ll_situation2 = 2131231057;
        public static int ll_situationOne = 2131231058;
        public static int ll_strategy1 = 2131231059;
        public static int ll_strategy2 = 2131231060;
        public static int ll_strategy3 = 2131231061;
        public static int ll_webView = 2131231062;
        public static int passwordEdt = 2131231172;
        public static int pdfView = 2131231176;
        public static int progressBar = 2131231186;
        public static int rv = 2131231211;
        public static int rv_cards = 2131231212;
        public static int rv_faq = 2131231213;
        public static int rv_msg = 2131231214;
        public static int sideslipView = 2131231246;
        public static int sl_all = 2131231250;
        public static int sl_bac = 2131231251;
        public static int sl_bac1 = 2131231252;
        public static int sl_bac2 = 2131231253;
        public static int sl_delete = 2131231254;
        public static int sl_faq = 2131231255;
        public static int sl_idInfo = 2131231256;
        public static int sl_isShow = 2131231257;
        public static int sl_login = 2131231258;
        public static int sl_selected1 = 2131231259;
        public static int sl_selected2 = 2131231260;
        public static int sl_selected3 = 2131231261;
        public static int sl_situationTwo = 2131231262;
        public static int sv = 2131231300;
        public static int tv_about = 2131231350;
        public static int tv_account = 2131231351;
        public static int tv_button = 2131231356;
        public static int tv_cancel = 2131231357;
        public static int tv_checkItOutOne = 2131231358;
        public static int tv_checkItOutTwo = 2131231359;
        public static int tv_close = 2131231360;
        public static int tv_companyAddress = 2131231361;
        public static int tv_companyName = 2131231362;
        public static int tv_companyPhone = 2131231363;
        public static int tv_confirm = 2131231364;
        public static int tv_content = 2131231365;
        public static int tv_customer = 2131231367;
        public static int tv_des = 2131231368;
        public static int tv_description = 2131231369;
        public static int tv_descriptionOne = 2131231370;
        public static int tv_descriptionTwo = 2131231371;
        public static int tv_detailAddress = 2131231372;
        public static int tv_education = 2131231373;
        public static int tv_exit = 2131231374;
        public static int tv_exportInfo = 2131231375;
        public static int tv_getCode = 2131231384;
        public static int tv_getCode1 = 2131231385;
        public static int tv_getCode2 = 2131231386;
        public static int tv_idInfo = 2131231387;
        public static int tv_income = 2131231388;
        public static int tv_issueIt = 2131231389;
        public static int tv_job = 2131231390;
        public static int tv_logoff = 2131231393;
        public static int tv_marriage = 2131231394;
        public static int tv_money = 2131231395;
        public static int tv_myName1 = 2131231396;
        public static int tv_myName2 = 2131231397;
        public static int tv_myPhone = 2131231398;
        public static int tv_myPhone1 = 2131231399;
        public static int tv_myPhone2 = 2131231400;
        public static int tv_name = 2131231401;
        public static int tv_next = 2131231402;
        public static int tv_no = 2131231403;
        public static int tv_nowAddress = 2131231404;
        public static int tv_number = 2131231405;
        public static int tv_oneKeyLogin = 2131231406;
        public static int tv_online = 2131231407;
        public static int tv_permissions = 2131231408;
        public static int tv_phone = 2131231409;
        public static int tv_photoAlbum = 2131231410;
        public static int tv_previous = 2131231411;
        public static int tv_progress = 2131231412;
        public static int tv_protocol = 2131231413;
        public static int tv_push = 2131231414;
        public static int tv_rebinding = 2131231415;
        public static int tv_relationship1 = 2131231416;
        public static int tv_relationship2 = 2131231417;
        public static int tv_strategy_one = 2131231420;
        public static int tv_strategy_three = 2131231421;
        public static int tv_strategy_two = 2131231422;
        public static int tv_takePicture = 2131231423;
        public static int tv_time = 2131231425;
        public static int tv_title = 2131231427;
        public static int tv_toast = 2131231428;
        public static int tv_use = 2131231429;
        public static int tv_version = 2131231435;
        public static int tv_withdrawalOfConsent = 2131231437;
        public static int tv_yes = 2131231438;
        public static int view_status = 2131231446;
        public static int webView = 2131231454;

        private id() {}
    }

    public static final class layout {
        public static int activity_about_jjyong = 2131427357;
        public static int activity_account_security_management = 2131427358;
        public static int activity_bank_cards = 2131427361;
        public static int activity_cancel_account = 2131427362;
        public static int activity_change_phone_number = 2131427363;
        public static int activity_customer_service_center = 2131427364;
        public static int activity_identity_information_is_echoed = 2131427367;
        public static int activity_list_of_agreements = 2131427368;
        public static int activity_login = 2131427370;
        public static int activity_mandatory_reading = 2131427371;
        public static int activity_message_center = 2131427372;
        public static int activity_message_notification_settings = 2131427373;
        public static int activity_personal_information = 2131427374;
        public static int activity_proof_of_settlement = 2131427375;
        public static int activity_set = 2131427376;
        public static int activity_strategy = 2131427377;
        public static int activity_supplemental_information_echoes = 2131427378;
        public static int activity_universal_links = 2131427379;
        public static int dialog_app_update = 2131427399;
        public static int dialog_expired_id_card = 2131427400;
        public static int dialog_logoff = 2131427401;
        public static int dialog_method_choose = 2131427402;
        public static int dialog_universal = 2131427403;
        public static int item_about_jjyong = 2131427416;
        public static int item_bank_card = 2131427417;
        public static int item_faq = 2131427418;
        public static int item_message_center = 2131427419;
        public static int item_proof_of_settlement = 2131427420;
        public static int layout_loading = 2131427421;
        public static int layout_password = 2131427422;
        public static int layout_toast = 2131427423;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int image_app_update = 2131558401;
        public static int image_arrow_down_gray = 2131558402;
        public static int image_arrow_right_gray = 2131558403;
        public static int image_back_arrow_black = 2131558404;
        public static int image_back_arrow_white = 2131558405;
        public static int image_circle_normal = 2131558406;
        public static int image_circle_selected = 2131558407;
        public static int image_customer = 2131558408;
        public static int image_delete = 2131558409;
        public static int image_delete_number = 2131558410;
        public static int image_faq_answer = 2131558411;
        public static int image_faq_question = 2131558412;
        public static int image_forks = 2131558413;
        public static int image_forks_gray = 2131558414;
        public static int image_gold = 2131558415;
        public static int image_green_tick = 2131558416;
        public static int image_identity1 = 2131558417;
        public static int image_identity2 = 2131558418;
        public static int image_loading = 2131558419;
        public static int image_message_not_read = 2131558420;
        public static int image_message_read = 2131558421;
        public static int image_one_click_clearing = 2131558422;
        public static int image_personal_info_empty = 2131558423;
        public static int image_small_logo = 2131558424;
        public static int image_strategy_loan_1 = 2131558425;
        public static int image_strategy_loan_2 = 2131558426;
        public static int image_strategy_loan_3 = 2131558427;
        public static int image_strategy_loan_4 = 2131558428;
        public static int image_strategy_one = 2131558429;
        public static int image_strategy_repayment_1 = 2131558430;
        public static int image_strategy_repayment_2 = 2131558431;
        public static int image_strategy_repayment_3 = 2131558432;
        public static int image_strategy_selected = 2131558433;
        public static int image_strategy_three = 2131558434;
        public static int image_strategy_two = 2131558435;
        public static int image_upload_id_card = 2131558436;
        public static int launcher_icon = 2131558437;

        private mipmap() {}
    }

    public static final class raw {
        public static int facelivemodel = 2131689472;
        public static int liveness_approach_slowly = 2131689477;
        public static int liveness_blink = 2131689478;
        public static int liveness_hold_still = 2131689479;
        public static int liveness_mouth_open = 2131689480;
        public static int liveness_move_back = 2131689481;
        public static int liveness_move_forward = 2131689482;
        public static int liveness_nod = 2131689483;
        public static int liveness_shakehead = 2131689484;
        public static int liveness_well_done = 2131689485;

        private raw() {}
    }

    public static final class string {
        public static int appName = 2131755067;
        public static int livenessHomeDynamicActionTimeOutText = 2131755241;
        public static int livenessHomeDynamicActionWrongText = 2131755242;
        public static int livenessHomePromptFrontalEyeText = 2131755243;
        public static int livenessHomeScrnAuthorizedRejectButtonText = 2131755244;
        public static int livenessHomeScrnAuthorizedRejectText = 2131755245;
        public static int livenessV5ExitTitlePromptRightPoseText = 2131755246;
        public static int livenessV5ExitTitlePromptText = 2131755247;
        public static int livenessV5ExitTitlePromptText0 = 2131755248;
        public static int livenessV5HomeAgreementText = 2131755249;
        public static int livenessV5HomeAgreementpageBottomButtonText = 2131755250;
        public static int livenessV5HomeAgreementpageBottomTitleText = 2131755251;
        public static int livenessV5HomeAgreementpageTopTitleText = 2131755252;
        public static int livenessV5HomeBufferHoldingText = 2131755253;
        public static int livenessV5HomeCameraParameterText = 2131755254;
        public static int livenessV5HomeCloserPromptImageText = 2131755255;
        public static int livenessV5HomeCloserPromptText = 2131755256;
        public static int livenessV5HomeCreditText = 2131755257;
        public static int livenessV5HomeDynamicActionPromptText = 2131755258;
        public static int livenessV5HomeDynamicBlinkText = 2131755259;
        public static int livenessV5HomeDynamicFlashPromptText = 2131755260;
        public static int livenessV5HomeDynamicNodText = 2131755261;
        public static int livenessV5HomeDynamicOpenMouthText = 2131755262;
        public static int livenessV5HomeDynamicShakeHeadText = 2131755263;
        public static int livenessV5HomeExitPopupwindowCancelText = 2131755264;
        public static int livenessV5HomeExitPopupwindowSureText = 2131755265;
        public static int livenessV5HomeLoadingpageText = 2131755266;
        public static int livenessV5HomePromptActionSpeedText = 2131755267;
        public static int livenessV5HomePromptBlinkText = 2131755268;
        public static int livenessV5HomePromptBrighterText = 2131755269;
        public static int livenessV5HomePromptCloserText = 2131755270;
        public static int livenessV5HomePromptCoherenceText = 2131755271;
        public static int livenessV5HomePromptCorrectActionText = 2131755272;
        public static int livenessV5HomePromptDarkerText = 2131755273;
        public static int livenessV5HomePromptEnvBrighterText = 2131755274;
        public static int livenessV5HomePromptEnvDarkerText = 2131755275;
        public static int livenessV5HomePromptFaceEreaText = 2131755276;
        public static int livenessV5HomePromptFaceLocationText = 2131755277;
        public static int livenessV5HomePromptFaceLostText = 2131755278;
        public static int livenessV5HomePromptFrontalFaceInBoundingBoxText = 2131755279;
        public static int livenessV5HomePromptFrontalFaceText = 2131755280;
        public static int livenessV5HomePromptFurtherText = 2131755281;
        public static int livenessV5HomePromptMaskText = 2131755282;
        public static int livenessV5HomePromptMultiplayerText = 2131755283;
        public static int livenessV5HomePromptNoBacklightingText = 2131755284;
        public static int livenessV5HomePromptNoEyesOcclusionText = 2131755285;
        public static int livenessV5HomePromptNoFaceText = 2131755286;
        public static int livenessV5HomePromptNoMouthOcclusionText = 2131755287;
        public static int livenessV5HomePromptNodText = 2131755288;
        public static int livenessV5HomePromptOcclusionText = 2131755289;
        public static int livenessV5HomePromptOpenMouthText = 2131755290;
        public static int livenessV5HomePromptShakeHeadText = 2131755291;
        public static int livenessV5HomePromptStayStillText = 2131755292;
        public static int livenessV5HomePromptText = 2131755293;
        public static int livenessV5HomePromptTooBrightText = 2131755294;
        public static int livenessV5HomePromptVerticalText = 2131755295;
        public static int livenessV5HomePromptWaitText = 2131755296;

        private string() {}
    }

    public static final class style {
        public static int AnimationActivity = 2131820556;
        public static int BottomDialog = 2131820834;
        public static int DialogTheme = 2131820838;
        public static int LaunchTheme = 2131820839;
        public static int NormalTheme = 2131820860;
        public static int Theme_jjYongApp = 2131821207;

        private style() {}
    }

    public static final class styleable {
        public static int[] PasswordEditText = new int[]{
            2130903163,
            2130903164,
            2130903165,
            2130903454,
            2130903455,
            2130904021,
            2130904022,
            2130904023
        };
        public static int PasswordEditText_bgColor = 0;
        public static int PasswordEditText_bgCorner = 1;
        public static int PasswordEditText_bgSize = 2;
        public static int PasswordEditText_divisionLineColor = 3;
        public static int PasswordEditText_divisionLineSize = 4;
        public static int PasswordEditText_passwordColor = 5;
        public static int PasswordEditText_passwordNumber = 6;
        public static int PasswordEditText_passwordRadius = 7;
        public static int[] SwipeMenuLayout = new int[]{
            2130903701,
            2130903822,
            2130904224
        };
        public static int SwipeMenuLayout_ios = 0;
        public static int SwipeMenuLayout_leftSwipe = 1;
        public static int SwipeMenuLayout_swipeEnable = 2;
        public static int[] SwitchView = new int[]{
            2130903608,
            2130903706,
            2130903995,
            2130903996,
            2130904065,
            2130904066,
            2130904084,
            2130904123
        };
        public static int SwitchView_hasShadow = 0;
        public static int SwitchView_isOpened = 1;
        public static int SwitchView_offColor = 2;
        public static int SwitchView_offColorDark = 3;
        public static int SwitchView_primaryColor = 4;
        public static int SwitchView_primaryColorDark = 5;
        public static int SwitchView_ratioAspect = 6;
        public static int SwitchView_shadowColor = 7;

        private styleable() {}
    }

    public static final class xml {
        public static int file_paths = 2131951616;
        public static int network_config = 2131951619;

        private xml() {}
    }
}
