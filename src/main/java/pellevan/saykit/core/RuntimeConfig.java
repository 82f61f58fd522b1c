/*
 * Holds the runtime section of the remote config as mutable fields with getters and setters, plus
 * Clone, which RemoteConfig.DeepCopy calls so that a copy's runtime can be filled without changing
 * the source. Most fields are int flags, counts or timeouts. The rest are strings, one nullable
 * Integer, one list, one double and one float. Four getters give boolean views: getDebugMode,
 * getGoogleConsentEnabled and getShowAppUpdatePopup go through ResultCodes.isOk, while
 * getPublished compares status with 1. getTimestamp and getGdprTimestamp read the same field.
 */
package pellevan.saykit.core;

import java.util.List;

/**
 * Plain holder of config values. Every field has a default, so a fresh instance is usable without
 * any setter call. Setters apply no checks, and Clone must copy each field by hand.
 */
public final class RuntimeConfig {

   /**
    * This single field backs both getTimestamp and getGdprTimestamp, and setTimestamp is its only
    * writer, so the two getters always return the same value.
    */
   private int timestamp;
   /**
    * Like every int field below without an initializer, segment reads 0 on a fresh instance.
    */
   private int segment;
   /**
    * String fields start as "" rather than null. Their getters never return null unless a setter
    * was given null.
    */
   private String country = "";
   private String ip = "";
   private int debug;
   private int debug_mediation;
   private String hash = "";
   /**
    * Defaults to 1, which getPublished reports as published. Any other value, including 0, reads
    * as unpublished.
    */
   private int status = 1;
   /**
    * gdpr_applicable has no boolean getter, only the raw int, so callers read the number
    * themselves.
    */
   private int gdpr_applicable;
   /**
    * request_config_timeout has no initializer and so starts at 0, unlike consent_request_timeout,
    * which starts at 10.
    */
   private int request_config_timeout;
   /**
    * consent_ui_admob feeds getGoogleConsentEnabled as well as its raw getter.
    */
   private int consent_ui_admob;
   /**
    * Fields given an initializer start at that value, not at the JVM's 0. A fresh instance or a
    * clone that skips them keeps these values.
    */
   private int fps_tag_min_rate = 20;
   /**
    * Together with fps_tag_min_rate, a fresh instance holds rate 20, spikes 4 and enabled 1.
    */
   private int fps_tag_min_spikes = 4;
   private int fps_tag_enabled = 1;
   private int disable_imp_manager;
   private int disable_cv_manager;
   private int disable_fb_purchase_manager;
   private int disable_settings_ping_events;
   private int disable_firebase_ad_impression;
   private int disable_clean_configs_manager;
   /**
    * fb_purchase_ads_revenue starts at 1, while fb_purchase_ads_revenue_session and
    * fb_purchase_iap_revenue next to it start at 0.
    */
   private int fb_purchase_ads_revenue = 1;
   private int fb_purchase_ads_revenue_session;
   private int fb_purchase_iap_revenue;
   private int firebase_ad_impression_full_data;
   private int vip_expire_at;
   private int device_power_manager_disabled;
   private int disable_new_interstitial_ads;
   private int ads_free_memory_check_enabled;
   private int ads_free_memory_count;
   /**
    * Only three disable_ flags start at 1: this one, disable_ad_overlap_check and
    * disable_ad_unit_error_check. Every other disable_ flag starts at 0.
    */
   private int disable_say_catalogue_cache = 1;
   /**
    * show_app_update_popup backs both getShow_app_update_popup and the boolean
    * getShowAppUpdatePopup.
    */
   private int show_app_update_popup;
   private int disable_max_cache;
   /**
    * Starts null, not as an empty list, so callers of getDisable_ad_unit_cache must handle null.
    */
   private List<String> disable_ad_unit_cache;
   private int banner_debug;
   private int waterfall_check;
   /**
    * Unlike the other String fields, this one starts non-empty.
    */
   private String max_disable_adapter_key = "x4R1e";
   private int disable_smart;
   private int banner_background_work_disabled;
   private int disable_live_request;
   /**
    * consent_request_timeout is the one timeout with a non-zero default of 10. ad_freeze_timeout
    * and request_config_timeout start at 0.
    */
   private int consent_request_timeout = 10;
   private int disable_ad_overlap_check = 1;
   private int disable_interstitial_lost;
   /**
    * Boxed so that null can mean no value, kept distinct from 0. Unboxing it without a null check
    * throws NullPointerException.
    */
   private Integer interstitial_lost_interval;
   private int disable_no_fill_events;
   private int fps_optimisation_enable;
   private int disable_sound_manager;
   private int ad_freeze_timeout;
   private int minimize_events_enabled;
   /**
    * applied_experiments, saypay_env and webshop_env follow the same empty-string default as the
    * String fields above.
    */
   private String applied_experiments = "";
   private int disable_selective_init;
   private int disable_local_notifications;
   private int sk_ofw_type;
   private String saypay_env = "";
   private String webshop_env = "";
   /**
    * say_pay starts at 1, while saypay_status_check and saypay_fail_popup beside it start at 0.
    */
   private int say_pay = 1;
   private int saypay_status_check;
   private int saypay_fail_popup;
   /**
    * A fresh instance carries offerwall_ping_time 30, analytics_batch_size 20 and
    * analytics_events_trigger_count 5.
    */
   private int offerwall_ping_time = 30;
   private int analytics_batch_size = 20;
   private int analytics_events_trigger_count = 5;
   /**
    * The only fractional settings are a double here and a float below. Their setters take exactly
    * those types.
    */
   private double analytics_timer_interval = 5.0;
   /**
    * The cast turns the double literal 0.5 into a float. 0.5 is exact in both types, so the stored
    * value is exactly 0.5.
    */
   private float analytics_batch_delay = (float)0.5;
   private int disable_ad_unit_error_check = 1;
   /**
    * sk_lazy_mediation and purchase_uid_enabled start at 1, while strict_verification_enabled
    * between them starts at 0.
    */
   private int sk_lazy_mediation = 1;
   private int strict_verification_enabled;
   private int purchase_uid_enabled = 1;

   public final int getAd_freeze_timeout() {
      return this.ad_freeze_timeout;
   }

   public final int getAds_free_memory_check_enabled() {
      return this.ads_free_memory_check_enabled;
   }

   public final int getAds_free_memory_count() {
      return this.ads_free_memory_count;
   }

   /**
    * Returns a float, 0.5 on a fresh instance. Assigning it to a double widens it without loss.
    */
   public final float getAnalytics_batch_delay() {
      return this.analytics_batch_delay;
   }

   public final int getAnalytics_batch_size() {
      return this.analytics_batch_size;
   }

   public final int getAnalytics_events_trigger_count() {
      return this.analytics_events_trigger_count;
   }

   /**
    * Returns 5.0 until setAnalytics_timer_interval changes it.
    */
   public final double getAnalytics_timer_interval() {
      return this.analytics_timer_interval;
   }

   public final String getApplied_experiments() {
      return this.applied_experiments;
   }

   public final int getBanner_background_work_disabled() {
      return this.banner_background_work_disabled;
   }

   public final int getBanner_debug() {
      return this.banner_debug;
   }

   /**
    * Returns 10 on a fresh instance. A clone returns the source's value instead.
    */
   public final int getConsent_request_timeout() {
      return this.consent_request_timeout;
   }

   public final int getConsent_ui_admob() {
      return this.consent_ui_admob;
   }

   public final String getCountry() {
      return this.country;
   }

   public final int getDebug() {
      return this.debug;
   }

   /**
    * Boolean view of debug. The int-to-boolean rule lives in ResultCodes.isOk, shared with
    * getGoogleConsentEnabled and getShowAppUpdatePopup.
    */
   public final boolean getDebugMode() {
      return ResultCodes.isOk(this.debug);
   }

   public final int getDebug_mediation() {
      return this.debug_mediation;
   }

   public final int getDevice_power_manager_disabled() {
      return this.device_power_manager_disabled;
   }

   public final int getDisable_ad_overlap_check() {
      return this.disable_ad_overlap_check;
   }

   /**
    * Returns the stored list itself. A caller that mutates it changes this config and any clone
    * that shares it.
    */
   public final List<String> getDisable_ad_unit_cache() {
      return this.disable_ad_unit_cache;
   }

   public final int getDisable_ad_unit_error_check() {
      return this.disable_ad_unit_error_check;
   }

   public final int getDisable_clean_configs_manager() {
      return this.disable_clean_configs_manager;
   }

   public final int getDisable_cv_manager() {
      return this.disable_cv_manager;
   }

   public final int getDisable_fb_purchase_manager() {
      return this.disable_fb_purchase_manager;
   }

   public final int getDisable_firebase_ad_impression() {
      return this.disable_firebase_ad_impression;
   }

   public final int getDisable_imp_manager() {
      return this.disable_imp_manager;
   }

   /**
    * This int flag and the Integer from getInterstitial_lost_interval are separate fields, so
    * setting one leaves the other unchanged.
    */
   public final int getDisable_interstitial_lost() {
      return this.disable_interstitial_lost;
   }

   public final int getDisable_live_request() {
      return this.disable_live_request;
   }

   public final int getDisable_local_notifications() {
      return this.disable_local_notifications;
   }

   public final int getDisable_max_cache() {
      return this.disable_max_cache;
   }

   public final int getDisable_new_interstitial_ads() {
      return this.disable_new_interstitial_ads;
   }

   public final int getDisable_no_fill_events() {
      return this.disable_no_fill_events;
   }

   public final int getDisable_say_catalogue_cache() {
      return this.disable_say_catalogue_cache;
   }

   public final int getDisable_selective_init() {
      return this.disable_selective_init;
   }

   public final int getDisable_settings_ping_events() {
      return this.disable_settings_ping_events;
   }

   public final int getDisable_smart() {
      return this.disable_smart;
   }

   public final int getDisable_sound_manager() {
      return this.disable_sound_manager;
   }

   public final int getFb_purchase_ads_revenue() {
      return this.fb_purchase_ads_revenue;
   }

   public final int getFb_purchase_ads_revenue_session() {
      return this.fb_purchase_ads_revenue_session;
   }

   public final int getFb_purchase_iap_revenue() {
      return this.fb_purchase_iap_revenue;
   }

   public final int getFirebase_ad_impression_full_data() {
      return this.firebase_ad_impression_full_data;
   }

   public final int getFps_optimisation_enable() {
      return this.fps_optimisation_enable;
   }

   public final int getFps_tag_enabled() {
      return this.fps_tag_enabled;
   }

   /**
    * Returns 20 on a fresh instance, until setFps_tag_min_rate replaces it.
    */
   public final int getFps_tag_min_rate() {
      return this.fps_tag_min_rate;
   }

   public final int getFps_tag_min_spikes() {
      return this.fps_tag_min_spikes;
   }

   /**
    * Returns the same timestamp field as getTimestamp, not a field of its own, so both move
    * together with setTimestamp.
    */
   public final int getGdprTimestamp() {
      return this.timestamp;
   }

   public final int getGdpr_applicable() {
      return this.gdpr_applicable;
   }

   /**
    * Boolean view of consent_ui_admob, using the same ResultCodes.isOk rule as getDebugMode.
    */
   public final boolean getGoogleConsentEnabled() {
      return ResultCodes.isOk(this.consent_ui_admob);
   }

   public final String getHash() {
      return this.hash;
   }

   /**
    * Returns null when no interval was set. Callers must check before unboxing.
    */
   public final Integer getInterstitial_lost_interval() {
      return this.interstitial_lost_interval;
   }

   public final String getIp() {
      return this.ip;
   }

   /**
    * Returns the non-empty initial key until setMax_disable_adapter_key replaces it, possibly with
    * null.
    */
   public final String getMax_disable_adapter_key() {
      return this.max_disable_adapter_key;
   }

   public final int getMinimize_events_enabled() {
      return this.minimize_events_enabled;
   }

   /**
    * Returns 30 on a fresh instance.
    */
   public final int getOfferwall_ping_time() {
      return this.offerwall_ping_time;
   }

   /**
    * Compares with exactly 1 rather than going through ResultCodes.isOk, so only status 1 reports
    * true.
    */
   public final boolean getPublished() {
      return this.status == 1;
   }

   public final int getPurchase_uid_enabled() {
      return this.purchase_uid_enabled;
   }

   public final int getRequest_config_timeout() {
      return this.request_config_timeout;
   }

   public final int getSay_pay() {
      return this.say_pay;
   }

   public final String getSaypay_env() {
      return this.saypay_env;
   }

   public final int getSaypay_fail_popup() {
      return this.saypay_fail_popup;
   }

   public final int getSaypay_status_check() {
      return this.saypay_status_check;
   }

   public final int getSegment() {
      return this.segment;
   }

   /**
    * Boolean form of show_app_update_popup; getShow_app_update_popup returns the raw int.
    */
   public final boolean getShowAppUpdatePopup() {
      return ResultCodes.isOk(this.show_app_update_popup);
   }

   /**
    * The raw int behind getShowAppUpdatePopup, for callers that need the number rather than the
    * boolean view.
    */
   public final int getShow_app_update_popup() {
      return this.show_app_update_popup;
   }

   public final int getSk_lazy_mediation() {
      return this.sk_lazy_mediation;
   }

   public final int getSk_ofw_type() {
      return this.sk_ofw_type;
   }

   /**
    * The raw status. With status 2, this returns 2 while getPublished returns false.
    */
   public final int getStatus() {
      return this.status;
   }

   public final int getStrict_verification_enabled() {
      return this.strict_verification_enabled;
   }

   public final int getTimestamp() {
      return this.timestamp;
   }

   public final int getVip_expire_at() {
      return this.vip_expire_at;
   }

   public final int getWaterfall_check() {
      return this.waterfall_check;
   }

   public final String getWebshop_env() {
      return this.webshop_env;
   }

   /**
    * Shallow field-by-field copy. Strings and the Integer are immutable, so sharing them is
    * harmless, but disable_ad_unit_cache ends up as the same List object in both instances. A
    * field added to the class but not copied here takes its initializer default in the copy, not
    * the source's value.
    */
   public final RuntimeConfig Clone() {
      // The fields are assigned below in declaration order, and every one is covered, so each
      // initializer default from this constructor call is overwritten with the source's value.
      RuntimeConfig r = new RuntimeConfig();
      // On the clone, this one copy of timestamp serves both getTimestamp and getGdprTimestamp.
      r.timestamp = this.timestamp;
      r.segment = this.segment;
      r.country = this.country;
      r.ip = this.ip;
      r.debug = this.debug;
      r.debug_mediation = this.debug_mediation;
      r.hash = this.hash;
      // Copied directly, so a source with status 0 yields an unpublished clone, even though a
      // fresh instance starts at 1.
      r.status = this.status;
      r.gdpr_applicable = this.gdpr_applicable;
      r.request_config_timeout = this.request_config_timeout;
      r.consent_ui_admob = this.consent_ui_admob;
      // These three fps values overwrite the clone's own defaults of 20, 4 and 1 with whatever the
      // source holds.
      r.fps_tag_min_rate = this.fps_tag_min_rate;
      r.fps_tag_min_spikes = this.fps_tag_min_spikes;
      r.fps_tag_enabled = this.fps_tag_enabled;
      r.disable_imp_manager = this.disable_imp_manager;
      r.disable_cv_manager = this.disable_cv_manager;
      r.disable_fb_purchase_manager = this.disable_fb_purchase_manager;
      r.disable_settings_ping_events = this.disable_settings_ping_events;
      r.disable_firebase_ad_impression = this.disable_firebase_ad_impression;
      r.disable_clean_configs_manager = this.disable_clean_configs_manager;
      r.fb_purchase_ads_revenue = this.fb_purchase_ads_revenue;
      r.fb_purchase_ads_revenue_session = this.fb_purchase_ads_revenue_session;
      r.fb_purchase_iap_revenue = this.fb_purchase_iap_revenue;
      r.firebase_ad_impression_full_data = this.firebase_ad_impression_full_data;
      r.vip_expire_at = this.vip_expire_at;
      r.device_power_manager_disabled = this.device_power_manager_disabled;
      r.disable_new_interstitial_ads = this.disable_new_interstitial_ads;
      r.ads_free_memory_check_enabled = this.ads_free_memory_check_enabled;
      r.ads_free_memory_count = this.ads_free_memory_count;
      r.disable_say_catalogue_cache = this.disable_say_catalogue_cache;
      r.show_app_update_popup = this.show_app_update_popup;
      r.disable_max_cache = this.disable_max_cache;
      // Copies the reference only, so the clone and the source share one list.
      r.disable_ad_unit_cache = this.disable_ad_unit_cache;
      r.banner_debug = this.banner_debug;
      r.waterfall_check = this.waterfall_check;
      // A source that set this key to null hands the clone null, not the non-empty initial value.
      r.max_disable_adapter_key = this.max_disable_adapter_key;
      r.disable_smart = this.disable_smart;
      r.banner_background_work_disabled = this.banner_background_work_disabled;
      r.disable_live_request = this.disable_live_request;
      r.consent_request_timeout = this.consent_request_timeout;
      r.disable_ad_overlap_check = this.disable_ad_overlap_check;
      r.disable_interstitial_lost = this.disable_interstitial_lost;
      // A null in the source stays null in the copy.
      r.interstitial_lost_interval = this.interstitial_lost_interval;
      r.disable_no_fill_events = this.disable_no_fill_events;
      r.fps_optimisation_enable = this.fps_optimisation_enable;
      r.disable_sound_manager = this.disable_sound_manager;
      r.ad_freeze_timeout = this.ad_freeze_timeout;
      r.minimize_events_enabled = this.minimize_events_enabled;
      r.applied_experiments = this.applied_experiments;
      r.disable_selective_init = this.disable_selective_init;
      r.disable_local_notifications = this.disable_local_notifications;
      r.sk_ofw_type = this.sk_ofw_type;
      r.saypay_env = this.saypay_env;
      r.webshop_env = this.webshop_env;
      r.say_pay = this.say_pay;
      r.saypay_status_check = this.saypay_status_check;
      r.saypay_fail_popup = this.saypay_fail_popup;
      r.offerwall_ping_time = this.offerwall_ping_time;
      r.analytics_batch_size = this.analytics_batch_size;
      r.analytics_events_trigger_count = this.analytics_events_trigger_count;
      // The double and the float are copied at their own types, so no rounding happens between
      // them.
      r.analytics_timer_interval = this.analytics_timer_interval;
      r.analytics_batch_delay = this.analytics_batch_delay;
      r.disable_ad_unit_error_check = this.disable_ad_unit_error_check;
      r.sk_lazy_mediation = this.sk_lazy_mediation;
      r.strict_verification_enabled = this.strict_verification_enabled;
      // After this line, the clone shares the list with the source but holds its own copy of every
      // primitive field. Later setter calls on either side leave the other unchanged.
      r.purchase_uid_enabled = this.purchase_uid_enabled;
      return r;
   }

   public final void setAd_freeze_timeout(int ad_freeze_timeout) {
      this.ad_freeze_timeout = ad_freeze_timeout;
   }

   public final void setAds_free_memory_check_enabled(int ads_free_memory_check_enabled) {
      this.ads_free_memory_check_enabled = ads_free_memory_check_enabled;
   }

   public final void setAds_free_memory_count(int ads_free_memory_count) {
      this.ads_free_memory_count = ads_free_memory_count;
   }

   /**
    * Takes a float, so a double argument needs an explicit cast.
    */
   public final void setAnalytics_batch_delay(float analytics_batch_delay) {
      this.analytics_batch_delay = analytics_batch_delay;
   }

   public final void setAnalytics_batch_size(int analytics_batch_size) {
      this.analytics_batch_size = analytics_batch_size;
   }

   public final void setAnalytics_events_trigger_count(int analytics_events_trigger_count) {
      this.analytics_events_trigger_count = analytics_events_trigger_count;
   }

   /**
    * An int argument widens to double, so setAnalytics_timer_interval(3) stores 3.0.
    */
   public final void setAnalytics_timer_interval(double analytics_timer_interval) {
      this.analytics_timer_interval = analytics_timer_interval;
   }

   public final void setApplied_experiments(String applied_experiments) {
      this.applied_experiments = applied_experiments;
   }

   public final void setBanner_background_work_disabled(int banner_background_work_disabled) {
      this.banner_background_work_disabled = banner_background_work_disabled;
   }

   public final void setBanner_debug(int banner_debug) {
      this.banner_debug = banner_debug;
   }

   public final void setConsent_request_timeout(int consent_request_timeout) {
      this.consent_request_timeout = consent_request_timeout;
   }

   /**
    * Also changes what getGoogleConsentEnabled returns, since that getter derives from this field.
    */
   public final void setConsent_ui_admob(int consent_ui_admob) {
      this.consent_ui_admob = consent_ui_admob;
   }

   /**
    * Accepts null, which replaces the "" default, and getCountry then returns null. The other
    * String setters behave the same way.
    */
   public final void setCountry(String country) {
      this.country = country;
   }

   /**
    * Also changes what getDebugMode returns, since that getter derives from this field.
    */
   public final void setDebug(int debug) {
      this.debug = debug;
   }

   public final void setDebug_mediation(int debug_mediation) {
      this.debug_mediation = debug_mediation;
   }

   public final void setDevice_power_manager_disabled(int device_power_manager_disabled) {
      this.device_power_manager_disabled = device_power_manager_disabled;
   }

   /**
    * Passing 0 moves this flag off its initial value of 1.
    */
   public final void setDisable_ad_overlap_check(int disable_ad_overlap_check) {
      this.disable_ad_overlap_check = disable_ad_overlap_check;
   }

   /**
    * Stores the caller's list as given. Later changes by the caller show through
    * getDisable_ad_unit_cache.
    */
   public final void setDisable_ad_unit_cache(List<String> disable_ad_unit_cache) {
      this.disable_ad_unit_cache = disable_ad_unit_cache;
   }

   public final void setDisable_ad_unit_error_check(int disable_ad_unit_error_check) {
      this.disable_ad_unit_error_check = disable_ad_unit_error_check;
   }

   public final void setDisable_clean_configs_manager(int disable_clean_configs_manager) {
      this.disable_clean_configs_manager = disable_clean_configs_manager;
   }

   public final void setDisable_cv_manager(int disable_cv_manager) {
      this.disable_cv_manager = disable_cv_manager;
   }

   public final void setDisable_fb_purchase_manager(int disable_fb_purchase_manager) {
      this.disable_fb_purchase_manager = disable_fb_purchase_manager;
   }

   public final void setDisable_firebase_ad_impression(int disable_firebase_ad_impression) {
      this.disable_firebase_ad_impression = disable_firebase_ad_impression;
   }

   public final void setDisable_imp_manager(int disable_imp_manager) {
      this.disable_imp_manager = disable_imp_manager;
   }

   public final void setDisable_interstitial_lost(int disable_interstitial_lost) {
      this.disable_interstitial_lost = disable_interstitial_lost;
   }

   public final void setDisable_live_request(int disable_live_request) {
      this.disable_live_request = disable_live_request;
   }

   public final void setDisable_local_notifications(int disable_local_notifications) {
      this.disable_local_notifications = disable_local_notifications;
   }

   public final void setDisable_max_cache(int disable_max_cache) {
      this.disable_max_cache = disable_max_cache;
   }

   public final void setDisable_new_interstitial_ads(int disable_new_interstitial_ads) {
      this.disable_new_interstitial_ads = disable_new_interstitial_ads;
   }

   public final void setDisable_no_fill_events(int disable_no_fill_events) {
      this.disable_no_fill_events = disable_no_fill_events;
   }

   public final void setDisable_say_catalogue_cache(int disable_say_catalogue_cache) {
      this.disable_say_catalogue_cache = disable_say_catalogue_cache;
   }

   public final void setDisable_selective_init(int disable_selective_init) {
      this.disable_selective_init = disable_selective_init;
   }

   public final void setDisable_settings_ping_events(int disable_settings_ping_events) {
      this.disable_settings_ping_events = disable_settings_ping_events;
   }

   public final void setDisable_smart(int disable_smart) {
      this.disable_smart = disable_smart;
   }

   public final void setDisable_sound_manager(int disable_sound_manager) {
      this.disable_sound_manager = disable_sound_manager;
   }

   public final void setFb_purchase_ads_revenue(int fb_purchase_ads_revenue) {
      this.fb_purchase_ads_revenue = fb_purchase_ads_revenue;
   }

   public final void setFb_purchase_ads_revenue_session(int fb_purchase_ads_revenue_session) {
      this.fb_purchase_ads_revenue_session = fb_purchase_ads_revenue_session;
   }

   public final void setFb_purchase_iap_revenue(int fb_purchase_iap_revenue) {
      this.fb_purchase_iap_revenue = fb_purchase_iap_revenue;
   }

   public final void setFirebase_ad_impression_full_data(int firebase_ad_impression_full_data) {
      this.firebase_ad_impression_full_data = firebase_ad_impression_full_data;
   }

   public final void setFps_optimisation_enable(int fps_optimisation_enable) {
      this.fps_optimisation_enable = fps_optimisation_enable;
   }

   public final void setFps_tag_enabled(int fps_tag_enabled) {
      this.fps_tag_enabled = fps_tag_enabled;
   }

   /**
    * Replaces the initial 20. A fresh instance reports 0 here only after an explicit call with 0.
    */
   public final void setFps_tag_min_rate(int fps_tag_min_rate) {
      this.fps_tag_min_rate = fps_tag_min_rate;
   }

   public final void setFps_tag_min_spikes(int fps_tag_min_spikes) {
      this.fps_tag_min_spikes = fps_tag_min_spikes;
   }

   public final void setGdpr_applicable(int gdpr_applicable) {
      this.gdpr_applicable = gdpr_applicable;
   }

   public final void setHash(String hash) {
      this.hash = hash;
   }

   /**
    * Passing null returns the field to its unset state.
    */
   public final void setInterstitial_lost_interval(Integer interstitial_lost_interval) {
      this.interstitial_lost_interval = interstitial_lost_interval;
   }

   public final void setIp(String ip) {
      this.ip = ip;
   }

   /**
    * Replaces the non-empty initial key. After passing "" or null, nothing in the class restores
    * the initial value.
    */
   public final void setMax_disable_adapter_key(String max_disable_adapter_key) {
      this.max_disable_adapter_key = max_disable_adapter_key;
   }

   public final void setMinimize_events_enabled(int minimize_events_enabled) {
      this.minimize_events_enabled = minimize_events_enabled;
   }

   public final void setOfferwall_ping_time(int offerwall_ping_time) {
      this.offerwall_ping_time = offerwall_ping_time;
   }

   /**
    * Passing 0 moves this off its initial value of 1.
    */
   public final void setPurchase_uid_enabled(int purchase_uid_enabled) {
      this.purchase_uid_enabled = purchase_uid_enabled;
   }

   public final void setRequest_config_timeout(int request_config_timeout) {
      this.request_config_timeout = request_config_timeout;
   }

   public final void setSay_pay(int say_pay) {
      this.say_pay = say_pay;
   }

   public final void setSaypay_env(String saypay_env) {
      this.saypay_env = saypay_env;
   }

   public final void setSaypay_fail_popup(int saypay_fail_popup) {
      this.saypay_fail_popup = saypay_fail_popup;
   }

   public final void setSaypay_status_check(int saypay_status_check) {
      this.saypay_status_check = saypay_status_check;
   }

   public final void setSegment(int segment) {
      this.segment = segment;
   }

   /**
    * Also changes getShowAppUpdatePopup, which reads this field through ResultCodes.isOk.
    */
   public final void setShow_app_update_popup(int show_app_update_popup) {
      this.show_app_update_popup = show_app_update_popup;
   }

   public final void setSk_lazy_mediation(int sk_lazy_mediation) {
      this.sk_lazy_mediation = sk_lazy_mediation;
   }

   public final void setSk_ofw_type(int sk_ofw_type) {
      this.sk_ofw_type = sk_ofw_type;
   }

   /**
    * Any int is accepted, but only 1 makes getPublished return true.
    */
   public final void setStatus(int status) {
      this.status = status;
   }

   public final void setStrict_verification_enabled(int strict_verification_enabled) {
      this.strict_verification_enabled = strict_verification_enabled;
   }

   /**
    * Changes getTimestamp and getGdprTimestamp together, since both read this field.
    */
   public final void setTimestamp(int timestamp) {
      this.timestamp = timestamp;
   }

   public final void setVip_expire_at(int vip_expire_at) {
      this.vip_expire_at = vip_expire_at;
   }

   /**
    * Stored as given. Clones made after this call carry the new value; clones made earlier keep
    * the old one.
    */
   public final void setWaterfall_check(int waterfall_check) {
      this.waterfall_check = waterfall_check;
   }

   public final void setWebshop_env(String webshop_env) {
      this.webshop_env = webshop_env;
   }
}
