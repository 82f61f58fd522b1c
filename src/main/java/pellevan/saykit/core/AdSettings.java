/*
 * Holds one set of ad configuration values as a mutable bean: placement names, enable flags kept
 * as ints, unit and slot ids, timeouts, counters, floor lists and loader lists. Each field starts
 * at its declared default or at the Java default, which is 0 for int and null for String and List.
 * Each setter stores its argument exactly as given, with no checks. Clone builds a fresh instance
 * and copies every field across. Scalar values on the copy can then change without touching the
 * original, but the List fields stay shared between both instances.
 */
package pellevan.saykit.core;

import java.util.List;

/**
 * The class is final, so no subclass can exist and the plain new AdSettings() inside Clone always
 * produces the exact runtime type of the source.
 */
public final class AdSettings {

  /**
   * This first group of String fields is initialised to a non-null value, so their getters return
   * non-null until a setter stores null. String fields declared further down without an
   * initializer, such as the key and id fields, return null until set.
   */
  private String banner_placement = "";
  private String interstitial_placement = "";
  private String rewarded_placement = "";
  private String bidding_interstitial_placement = "";
  private String bidding_rewarded_placement = "";
  /**
   * Flags such as banner_disabled are plain ints, not booleans, and nothing in this class limits
   * them to 0 or 1. Any int a setter receives is stored and returned unchanged. Fields in this
   * block default to 0.
   */
  private int banner_disabled = 0;
  private String banner_bg_color = "";
  private int banner_bg_padding = 0;
  private String ping_events = "";
  private String bidding_fb_app = "";
  private String bidding_fb_interstitial = "";
  private String bidding_fb_rewarded = "";
  private int bidding_enabled = 0;
  private int bidding_fb_enabled = 0;
  private int bidding_al_enabled = 0;
  private int bidding_sp_enabled = 0;
  private int track_waterfall = 0;
  private int saymed_enabled = 0;
  private String saymed_banner_id = "";
  private String saymed_interstitial_id = "";
  private String saymed_rewarded_id = "";
  private int maxsdk_enabled = 0;
  /**
   * From here on the id fields have no initializer and stay null until a setter runs. Each ad kind
   * has both a single id field and a List of ids, and nothing in this class keeps the two in step,
   * so setting one leaves the other as it was.
   */
  private String maxsdk_key;
  private String maxsdk_banner_id;
  private List<String> maxsdk_banner_ids;
  private String maxsdk_native_id;
  private List<String> maxsdk_native_ids;
  private String maxsdk_interstitial_id;
  private List<String> maxsdk_interstitial_ids;
  private String maxsdk_rewarded_id;
  private List<String> maxsdk_rewarded_ids;
  private String disabled_networks;
  private int amazon_aps_enabled = 0;
  private String amazon_aps_app_id;
  private String amazon_aps_banner_slot_id;
  private String amazon_aps_banner_leader_slot_id;
  private String amazon_aps_inter_slot_id;
  private String amazon_aps_rewarded_slot_id;
  /**
   * interstitial_timeout starts at 3, while the three int fields right after it have no
   * initializer and start at 0. The unit of these timeout values is not fixed anywhere in this
   * class.
   */
  private int interstitial_timeout = 3;
  private int interstitial_timeout_hidden;
  private int interstitial_noads_hidden;
  private int interstitial_autoshow_disabled;
  private int banner_refresh_timeout = 15;
  private int native_refresh_timeout = 30;
  /**
   * The compiler folds 12 * 60 into the constant 720 at compile time. A fresh instance therefore
   * returns 720 from getSmart_interstitial_delay, and smart_interstitial_max_sessions starts at 5.
   */
  private int smart_interstitial_delay = 12 * 60;
  private int smart_interstitial_max_sessions = 5;
  /**
   * Unlike most flags here, interstitial_reward_enabled defaults to 1. A fresh instance has it set
   * unless a setter writes 0, while interstitial_reward_times starts at 0 and the reward timeout
   * at 5.
   */
  private int interstitial_reward_enabled = 1;
  private int interstitial_reward_times;
  private int interstitial_reward_timeout = 5;
  private int iir_empty_fill;
  private int iir_second_timeout;
  private int iir_premium;
  /**
   * The floor lists hold boxed Float objects and are null until a setter supplies a list. Nothing
   * here checks their length, order or element values.
   */
  private List<Float> maxsdk_banner_floor;
  private List<Float> maxsdk_native_floor;
  private List<Float> maxsdk_interstitial_floor;
  private List<Float> maxsdk_rewarded_floor;
  private String srv_interstitial_payload;
  private String srv_rewarded_payload;
  private String tiktok_id;
  private String tiktok_appId;
  private int banner_floor_type;
  /**
   * banner_floor_coef defaults to 1 rather than to the float default of 0, and post_bidding_coef
   * does the same further down. A fresh instance therefore carries 1.0 for both coefficients.
   */
  private float banner_floor_coef = 1f;
  private String maxsdk_interstitial_post_id;
  private String maxsdk_rewarded_post_id;
  /**
   * post_bidding_times and post_bidding_frequency both start at 1, not 0, so callers that never
   * set them still read 1.
   */
  private int post_bidding_times = 1;
  private int post_bidding_frequency = 1;
  private float post_bidding_coef = 1.0f;
  private String maxsdk_interstitial_pre_id;
  private String maxsdk_rewarded_pre_id;
  /**
   * Both pre_bidding ints default to 1, unlike the iir and cross-ad-unit ints around them, which
   * start at 0 by Java default.
   */
  private int pre_bidding_await = 1;
  private int pre_bidding_iir_disabled = 1;
  private int amed_data;
  private int cross_ad_unit_ad_enabled;
  private String interstitial_lite_id;
  private String interstitial_lite_type;
  private int interstitial_lite_times;
  private List<String> interstitial_lite_networks;
  private List<String> interstitial_confidence_networks;
  /**
   * interstitial_ui_enabled, sk_interstitial_popup_enabled and fullscreen_fetch_type all start at
   * 1, and sk_interstitial_popup_delay starts at 5.
   */
  private int interstitial_ui_enabled = 1;
  private int sk_interstitial_popup_enabled = 1;
  private int sk_interstitial_popup_delay = 5;
  private int fullscreen_fetch_type = 1;
  /**
   * The two loader lists hold AdLoader objects and are null until set. Clone passes along the same
   * list objects, so the AdLoader instances inside are shared as well.
   */
  private List<AdLoader> interstitial_loaders;
  private List<AdLoader> rewarded_loaders;
  private String inplay_id;
  /**
   * inplay_ads_count defaults to 5, and inplay_refresh_timeout defaults to 15, the same starting
   * value as banner_refresh_timeout.
   */
  private int inplay_ads_count = 5;
  private int inplay_refresh_timeout = 15;

  /**
   * The name is capitalised, so this does not override Object.clone and the class needs no
   * Cloneable. new AdSettings() first runs every field initializer, and each assignment below then
   * overwrites one field with the source's value. A field left out of this list would come back at
   * its declared default rather than the source's value, so a new field needs a matching line
   * here.
   */
  public AdSettings Clone() {
    AdSettings adSettings = new AdSettings();

    // String fields copy the reference only. String objects cannot be modified, so the copy and
    // the original cannot affect each other through these fields; a setter on either one just
    // replaces its own reference.
    adSettings.banner_placement = this.banner_placement;
    adSettings.interstitial_placement = this.interstitial_placement;
    adSettings.rewarded_placement = this.rewarded_placement;
    adSettings.bidding_interstitial_placement = this.bidding_interstitial_placement;
    adSettings.bidding_rewarded_placement = this.bidding_rewarded_placement;
    adSettings.banner_disabled = this.banner_disabled;
    adSettings.banner_bg_color = this.banner_bg_color;
    adSettings.banner_bg_padding = this.banner_bg_padding;
    adSettings.ping_events = this.ping_events;
    adSettings.bidding_enabled = this.bidding_enabled;
    adSettings.bidding_fb_enabled = this.bidding_fb_enabled;
    adSettings.bidding_fb_app = this.bidding_fb_app;
    adSettings.bidding_fb_interstitial = this.bidding_fb_interstitial;
    adSettings.bidding_fb_rewarded = this.bidding_fb_rewarded;
    adSettings.bidding_al_enabled = this.bidding_al_enabled;
    adSettings.bidding_sp_enabled = this.bidding_sp_enabled;
    adSettings.track_waterfall = this.track_waterfall;
    adSettings.saymed_enabled = this.saymed_enabled;
    adSettings.saymed_banner_id = this.saymed_banner_id;
    adSettings.saymed_interstitial_id = this.saymed_interstitial_id;
    adSettings.saymed_rewarded_id = this.saymed_rewarded_id;
    adSettings.maxsdk_enabled = this.maxsdk_enabled;
    adSettings.maxsdk_key = this.maxsdk_key;
    adSettings.maxsdk_banner_id = this.maxsdk_banner_id;
    // Assigning a List copies only the reference. An add or remove done through either instance's
    // getter afterwards shows up in both, whereas calling setMaxsdk_banner_ids on one instance
    // replaces only that instance's reference.
    adSettings.maxsdk_banner_ids = this.maxsdk_banner_ids;
    adSettings.maxsdk_native_id = this.maxsdk_native_id;
    adSettings.maxsdk_native_ids = this.maxsdk_native_ids;
    adSettings.maxsdk_interstitial_id = this.maxsdk_interstitial_id;
    adSettings.maxsdk_interstitial_ids = this.maxsdk_interstitial_ids;
    adSettings.maxsdk_rewarded_id = this.maxsdk_rewarded_id;
    adSettings.maxsdk_rewarded_ids = this.maxsdk_rewarded_ids;
    adSettings.disabled_networks = this.disabled_networks;
    adSettings.amazon_aps_enabled = this.amazon_aps_enabled;
    adSettings.amazon_aps_app_id = this.amazon_aps_app_id;
    adSettings.amazon_aps_banner_slot_id = this.amazon_aps_banner_slot_id;
    adSettings.amazon_aps_banner_leader_slot_id = this.amazon_aps_banner_leader_slot_id;
    adSettings.amazon_aps_inter_slot_id = this.amazon_aps_inter_slot_id;
    adSettings.amazon_aps_rewarded_slot_id = this.amazon_aps_rewarded_slot_id;
    // int and float fields are copied by value. For example, if the source has
    // interstitial_timeout 3 and the copy is later set to 10, the source still returns 3.
    adSettings.interstitial_timeout = this.interstitial_timeout;
    adSettings.interstitial_timeout_hidden = this.interstitial_timeout_hidden;
    adSettings.interstitial_noads_hidden = this.interstitial_noads_hidden;
    adSettings.interstitial_autoshow_disabled = this.interstitial_autoshow_disabled;
    adSettings.banner_refresh_timeout = this.banner_refresh_timeout;
    adSettings.native_refresh_timeout = this.native_refresh_timeout;
    adSettings.smart_interstitial_delay = this.smart_interstitial_delay;
    adSettings.smart_interstitial_max_sessions = this.smart_interstitial_max_sessions;
    adSettings.interstitial_reward_enabled = this.interstitial_reward_enabled;
    adSettings.interstitial_reward_times = this.interstitial_reward_times;
    adSettings.interstitial_reward_timeout = this.interstitial_reward_timeout;
    adSettings.iir_empty_fill = this.iir_empty_fill;
    adSettings.iir_second_timeout = this.iir_second_timeout;
    adSettings.iir_premium = this.iir_premium;
    // The four floor lists are shared in the same way as the id lists. Changing an element through
    // one instance changes the floor seen by the other.
    adSettings.maxsdk_banner_floor = this.maxsdk_banner_floor;
    adSettings.maxsdk_native_floor = this.maxsdk_native_floor;
    adSettings.maxsdk_interstitial_floor = this.maxsdk_interstitial_floor;
    adSettings.maxsdk_rewarded_floor = this.maxsdk_rewarded_floor;
    adSettings.srv_interstitial_payload = this.srv_interstitial_payload;
    adSettings.srv_rewarded_payload = this.srv_rewarded_payload;
    adSettings.tiktok_id = this.tiktok_id;
    adSettings.tiktok_appId = this.tiktok_appId;
    adSettings.banner_floor_type = this.banner_floor_type;
    adSettings.banner_floor_coef = this.banner_floor_coef;
    adSettings.maxsdk_interstitial_post_id = this.maxsdk_interstitial_post_id;
    adSettings.maxsdk_rewarded_post_id = this.maxsdk_rewarded_post_id;
    adSettings.post_bidding_times = this.post_bidding_times;
    adSettings.post_bidding_frequency = this.post_bidding_frequency;
    adSettings.post_bidding_coef = this.post_bidding_coef;
    adSettings.maxsdk_interstitial_pre_id = this.maxsdk_interstitial_pre_id;
    adSettings.maxsdk_rewarded_pre_id = this.maxsdk_rewarded_pre_id;
    adSettings.pre_bidding_await = this.pre_bidding_await;
    adSettings.pre_bidding_iir_disabled = this.pre_bidding_iir_disabled;
    adSettings.amed_data = this.amed_data;
    adSettings.cross_ad_unit_ad_enabled = this.cross_ad_unit_ad_enabled;
    adSettings.interstitial_lite_id = this.interstitial_lite_id;
    adSettings.interstitial_lite_type = this.interstitial_lite_type;
    adSettings.interstitial_lite_times = this.interstitial_lite_times;
    adSettings.interstitial_lite_networks = this.interstitial_lite_networks;
    adSettings.interstitial_confidence_networks = this.interstitial_confidence_networks;
    adSettings.interstitial_ui_enabled = this.interstitial_ui_enabled;
    adSettings.sk_interstitial_popup_enabled = this.sk_interstitial_popup_enabled;
    adSettings.sk_interstitial_popup_delay = this.sk_interstitial_popup_delay;
    adSettings.fullscreen_fetch_type = this.fullscreen_fetch_type;
    // Both loader lists are shared by reference, so the clone and the source point at the very
    // same AdLoader objects.
    adSettings.interstitial_loaders = this.interstitial_loaders;
    adSettings.rewarded_loaders = this.rewarded_loaders;
    adSettings.inplay_id = this.inplay_id;
    adSettings.inplay_ads_count = this.inplay_ads_count;
    adSettings.inplay_refresh_timeout = this.inplay_refresh_timeout;

    // The returned object is independent for every int, float and String field. Only the
    // List-typed fields remain linked to the source.
    return adSettings;
  }

  /**
   * Getters return the field exactly as stored, with no defaulting or conversion. A String field
   * that was never set comes back null unless it has an initializer in the field list.
   */
  public String getAmazon_aps_app_id() {
    return amazon_aps_app_id;
  }

  public String getAmazon_aps_banner_leader_slot_id() {
    return amazon_aps_banner_leader_slot_id;
  }

  public String getAmazon_aps_banner_slot_id() {
    return amazon_aps_banner_slot_id;
  }

  /**
   * Returns 0 on a fresh instance. The value is returned exactly as last set, with no clamping to
   * 0 or 1.
   */
  public int getAmazon_aps_enabled() {
    return amazon_aps_enabled;
  }

  public String getAmazon_aps_inter_slot_id() {
    return amazon_aps_inter_slot_id;
  }

  public String getAmazon_aps_rewarded_slot_id() {
    return amazon_aps_rewarded_slot_id;
  }

  public int getAmed_data() {
    return amed_data;
  }

  public String getBanner_bg_color() {
    return banner_bg_color;
  }

  public int getBanner_bg_padding() {
    return banner_bg_padding;
  }

  public int getBanner_disabled() {
    return banner_disabled;
  }

  /**
   * Returns 1.0 on a fresh instance because of the field initializer, not 0.0.
   */
  public float getBanner_floor_coef() {
    return banner_floor_coef;
  }

  public int getBanner_floor_type() {
    return banner_floor_type;
  }

  public String getBanner_placement() {
    return banner_placement;
  }

  /**
   * Returns 15 on a fresh instance. Any int, including zero or a negative value, can be stored and
   * comes back unchanged.
   */
  public int getBanner_refresh_timeout() {
    return banner_refresh_timeout;
  }

  public int getBidding_al_enabled() {
    return bidding_al_enabled;
  }

  public int getBidding_enabled() {
    return bidding_enabled;
  }

  public String getBidding_fb_app() {
    return bidding_fb_app;
  }

  public int getBidding_fb_enabled() {
    return bidding_fb_enabled;
  }

  public String getBidding_fb_interstitial() {
    return bidding_fb_interstitial;
  }

  public String getBidding_fb_rewarded() {
    return bidding_fb_rewarded;
  }

  public String getBidding_interstitial_placement() {
    return bidding_interstitial_placement;
  }

  public String getBidding_rewarded_placement() {
    return bidding_rewarded_placement;
  }

  public int getBidding_sp_enabled() {
    return bidding_sp_enabled;
  }

  public int getCross_ad_unit_ad_enabled() {
    return cross_ad_unit_ad_enabled;
  }

  /**
   * Returns the raw String as stored and null if never set. No splitting or parsing happens here.
   */
  public String getDisabled_networks() {
    return disabled_networks;
  }

  public int getFullscreen_fetch_type() {
    return fullscreen_fetch_type;
  }

  public int getIir_empty_fill() {
    return iir_empty_fill;
  }

  public int getIir_premium() {
    return iir_premium;
  }

  public int getIir_second_timeout() {
    return iir_second_timeout;
  }

  public int getInplay_ads_count() {
    return inplay_ads_count;
  }

  public String getInplay_id() {
    return inplay_id;
  }

  public int getInplay_refresh_timeout() {
    return inplay_refresh_timeout;
  }

  public int getInterstitial_autoshow_disabled() {
    return interstitial_autoshow_disabled;
  }

  /**
   * Returns the stored list itself, not a copy. A caller that edits it changes this instance's
   * settings and, after Clone, the clone's too.
   */
  public List<String> getInterstitial_confidence_networks() {
    return interstitial_confidence_networks;
  }

  public String getInterstitial_lite_id() {
    return interstitial_lite_id;
  }

  public List<String> getInterstitial_lite_networks() {
    return interstitial_lite_networks;
  }

  public int getInterstitial_lite_times() {
    return interstitial_lite_times;
  }

  public String getInterstitial_lite_type() {
    return interstitial_lite_type;
  }

  /**
   * Returns the shared loader list, which may be null. Edits through it are visible to any
   * instance that shares this list through Clone or setInterstitial_loaders.
   */
  public List<AdLoader> getInterstitial_loaders() {
    return interstitial_loaders;
  }

  public int getInterstitial_noads_hidden() {
    return interstitial_noads_hidden;
  }

  public String getInterstitial_placement() {
    return interstitial_placement;
  }

  public int getInterstitial_reward_enabled() {
    return interstitial_reward_enabled;
  }

  public int getInterstitial_reward_timeout() {
    return interstitial_reward_timeout;
  }

  public int getInterstitial_reward_times() {
    return interstitial_reward_times;
  }

  public int getInterstitial_timeout() {
    return interstitial_timeout;
  }

  public int getInterstitial_timeout_hidden() {
    return interstitial_timeout_hidden;
  }

  public int getInterstitial_ui_enabled() {
    return interstitial_ui_enabled;
  }

  /**
   * Returns the floor list object itself, or null if none was set. Nothing checks how many values
   * it holds or how they are ordered.
   */
  public List<Float> getMaxsdk_banner_floor() {
    return maxsdk_banner_floor;
  }

  public String getMaxsdk_banner_id() {
    return maxsdk_banner_id;
  }

  public List<String> getMaxsdk_banner_ids() {
    return maxsdk_banner_ids;
  }

  /**
   * Returns 0 on a fresh instance, because this int has an explicit 0 initializer.
   */
  public int getMaxsdk_enabled() {
    return maxsdk_enabled;
  }

  public List<Float> getMaxsdk_interstitial_floor() {
    return maxsdk_interstitial_floor;
  }

  public String getMaxsdk_interstitial_id() {
    return maxsdk_interstitial_id;
  }

  public List<String> getMaxsdk_interstitial_ids() {
    return maxsdk_interstitial_ids;
  }

  public String getMaxsdk_interstitial_post_id() {
    return maxsdk_interstitial_post_id;
  }

  public String getMaxsdk_interstitial_pre_id() {
    return maxsdk_interstitial_pre_id;
  }

  /**
   * Returns null on a fresh instance, since the key field has no initializer and nothing here
   * derives a value for it.
   */
  public String getMaxsdk_key() {
    return maxsdk_key;
  }

  public List<Float> getMaxsdk_native_floor() {
    return maxsdk_native_floor;
  }

  public String getMaxsdk_native_id() {
    return maxsdk_native_id;
  }

  public List<String> getMaxsdk_native_ids() {
    return maxsdk_native_ids;
  }

  public List<Float> getMaxsdk_rewarded_floor() {
    return maxsdk_rewarded_floor;
  }

  public String getMaxsdk_rewarded_id() {
    return maxsdk_rewarded_id;
  }

  public List<String> getMaxsdk_rewarded_ids() {
    return maxsdk_rewarded_ids;
  }

  public String getMaxsdk_rewarded_post_id() {
    return maxsdk_rewarded_post_id;
  }

  public String getMaxsdk_rewarded_pre_id() {
    return maxsdk_rewarded_pre_id;
  }

  public int getNative_refresh_timeout() {
    return native_refresh_timeout;
  }

  public String getPing_events() {
    return ping_events;
  }

  public float getPost_bidding_coef() {
    return post_bidding_coef;
  }

  public int getPost_bidding_frequency() {
    return post_bidding_frequency;
  }

  public int getPost_bidding_times() {
    return post_bidding_times;
  }

  public int getPre_bidding_await() {
    return pre_bidding_await;
  }

  public int getPre_bidding_iir_disabled() {
    return pre_bidding_iir_disabled;
  }

  public List<AdLoader> getRewarded_loaders() {
    return rewarded_loaders;
  }

  public String getRewarded_placement() {
    return rewarded_placement;
  }

  public String getSaymed_banner_id() {
    return saymed_banner_id;
  }

  public int getSaymed_enabled() {
    return saymed_enabled;
  }

  public String getSaymed_interstitial_id() {
    return saymed_interstitial_id;
  }

  public String getSaymed_rewarded_id() {
    return saymed_rewarded_id;
  }

  public int getSk_interstitial_popup_delay() {
    return sk_interstitial_popup_delay;
  }

  public int getSk_interstitial_popup_enabled() {
    return sk_interstitial_popup_enabled;
  }

  /**
   * Returns 720 on a fresh instance, the folded value of 12 * 60, until
   * setSmart_interstitial_delay stores something else.
   */
  public int getSmart_interstitial_delay() {
    return smart_interstitial_delay;
  }

  /**
   * Returns 5 by default, and this value is copied by value in Clone.
   */
  public int getSmart_interstitial_max_sessions() {
    return smart_interstitial_max_sessions;
  }

  public String getSrv_interstitial_payload() {
    return srv_interstitial_payload;
  }

  public String getSrv_rewarded_payload() {
    return srv_rewarded_payload;
  }

  public String getTiktok_appId() {
    return tiktok_appId;
  }

  public String getTiktok_id() {
    return tiktok_id;
  }

  public int getTrack_waterfall() {
    return track_waterfall;
  }

  /**
   * Setters store their argument as is, with no null check, range check or trimming. A null String
   * or a negative timeout is accepted and later returned unchanged by the matching getter.
   */
  public void setAmazon_aps_app_id(String amazon_aps_app_id) {
    this.amazon_aps_app_id = amazon_aps_app_id;
  }

  public void setAmazon_aps_banner_leader_slot_id(String amazon_aps_banner_leader_slot_id) {
    this.amazon_aps_banner_leader_slot_id = amazon_aps_banner_leader_slot_id;
  }

  public void setAmazon_aps_banner_slot_id(String amazon_aps_banner_slot_id) {
    this.amazon_aps_banner_slot_id = amazon_aps_banner_slot_id;
  }

  public void setAmazon_aps_enabled(int amazon_aps_enabled) {
    this.amazon_aps_enabled = amazon_aps_enabled;
  }

  public void setAmazon_aps_inter_slot_id(String amazon_aps_inter_slot_id) {
    this.amazon_aps_inter_slot_id = amazon_aps_inter_slot_id;
  }

  public void setAmazon_aps_rewarded_slot_id(String amazon_aps_rewarded_slot_id) {
    this.amazon_aps_rewarded_slot_id = amazon_aps_rewarded_slot_id;
  }

  public void setAmed_data(int amed_data) {
    this.amed_data = amed_data;
  }

  public void setBanner_bg_color(String banner_bg_color) {
    this.banner_bg_color = banner_bg_color;
  }

  public void setBanner_bg_padding(int banner_bg_padding) {
    this.banner_bg_padding = banner_bg_padding;
  }

  public void setBanner_disabled(int banner_disabled) {
    this.banner_disabled = banner_disabled;
  }

  public void setBanner_floor_coef(float banner_floor_coef) {
    this.banner_floor_coef = banner_floor_coef;
  }

  public void setBanner_floor_type(int banner_floor_type) {
    this.banner_floor_type = banner_floor_type;
  }

  public void setBanner_placement(String banner_placement) {
    this.banner_placement = banner_placement;
  }

  /**
   * Overwrites the default of 15. Zero and negative values are stored without complaint.
   */
  public void setBanner_refresh_timeout(int banner_refresh_timeout) {
    this.banner_refresh_timeout = banner_refresh_timeout;
  }

  public void setBidding_al_enabled(int bidding_al_enabled) {
    this.bidding_al_enabled = bidding_al_enabled;
  }

  public void setBidding_enabled(int bidding_enabled) {
    this.bidding_enabled = bidding_enabled;
  }

  public void setBidding_fb_app(String bidding_fb_app) {
    this.bidding_fb_app = bidding_fb_app;
  }

  public void setBidding_fb_enabled(int bidding_fb_enabled) {
    this.bidding_fb_enabled = bidding_fb_enabled;
  }

  public void setBidding_fb_interstitial(String bidding_fb_interstitial) {
    this.bidding_fb_interstitial = bidding_fb_interstitial;
  }

  public void setBidding_fb_rewarded(String bidding_fb_rewarded) {
    this.bidding_fb_rewarded = bidding_fb_rewarded;
  }

  public void setBidding_interstitial_placement(String bidding_interstitial_placement) {
    this.bidding_interstitial_placement = bidding_interstitial_placement;
  }

  public void setBidding_rewarded_placement(String bidding_rewarded_placement) {
    this.bidding_rewarded_placement = bidding_rewarded_placement;
  }

  public void setBidding_sp_enabled(int bidding_sp_enabled) {
    this.bidding_sp_enabled = bidding_sp_enabled;
  }

  public void setCross_ad_unit_ad_enabled(int cross_ad_unit_ad_enabled) {
    this.cross_ad_unit_ad_enabled = cross_ad_unit_ad_enabled;
  }

  public void setDisabled_networks(String disabled_networks) {
    this.disabled_networks = disabled_networks;
  }

  public void setFullscreen_fetch_type(int fullscreen_fetch_type) {
    this.fullscreen_fetch_type = fullscreen_fetch_type;
  }

  public void setIir_empty_fill(int iir_empty_fill) {
    this.iir_empty_fill = iir_empty_fill;
  }

  public void setIir_premium(int iir_premium) {
    this.iir_premium = iir_premium;
  }

  public void setIir_second_timeout(int iir_second_timeout) {
    this.iir_second_timeout = iir_second_timeout;
  }

  public void setInplay_ads_count(int inplay_ads_count) {
    this.inplay_ads_count = inplay_ads_count;
  }

  public void setInplay_id(String inplay_id) {
    this.inplay_id = inplay_id;
  }

  public void setInplay_refresh_timeout(int inplay_refresh_timeout) {
    this.inplay_refresh_timeout = inplay_refresh_timeout;
  }

  public void setInterstitial_autoshow_disabled(int interstitial_autoshow_disabled) {
    this.interstitial_autoshow_disabled = interstitial_autoshow_disabled;
  }

  /**
   * Keeps a reference to the caller's list rather than a copy. Later edits the caller makes to
   * that list are visible through getInterstitial_confidence_networks.
   */
  public void setInterstitial_confidence_networks(
      List<String> interstitial_confidence_networks) {
    this.interstitial_confidence_networks = interstitial_confidence_networks;
  }

  public void setInterstitial_lite_id(String interstitial_lite_id) {
    this.interstitial_lite_id = interstitial_lite_id;
  }

  public void setInterstitial_lite_networks(
      List<String> interstitial_lite_networks) {
    this.interstitial_lite_networks = interstitial_lite_networks;
  }

  public void setInterstitial_lite_times(int interstitial_lite_times) {
    this.interstitial_lite_times = interstitial_lite_times;
  }

  public void setInterstitial_lite_type(String interstitial_lite_type) {
    this.interstitial_lite_type = interstitial_lite_type;
  }

  /**
   * Stores the caller's list itself, so this instance and the caller share it. Passing null makes
   * getInterstitial_loaders return null.
   */
  public void setInterstitial_loaders(List<AdLoader> interstitial_loaders) {
    this.interstitial_loaders = interstitial_loaders;
  }

  public void setInterstitial_noads_hidden(int interstitial_noads_hidden) {
    this.interstitial_noads_hidden = interstitial_noads_hidden;
  }

  public void setInterstitial_placement(String interstitial_placement) {
    this.interstitial_placement = interstitial_placement;
  }

  public void setInterstitial_reward_enabled(int interstitial_reward_enabled) {
    this.interstitial_reward_enabled = interstitial_reward_enabled;
  }

  public void setInterstitial_reward_timeout(int interstitial_reward_timeout) {
    this.interstitial_reward_timeout = interstitial_reward_timeout;
  }

  public void setInterstitial_reward_times(int interstitial_reward_times) {
    this.interstitial_reward_times = interstitial_reward_times;
  }

  public void setInterstitial_timeout(int interstitial_timeout) {
    this.interstitial_timeout = interstitial_timeout;
  }

  public void setInterstitial_timeout_hidden(int interstitial_timeout_hidden) {
    this.interstitial_timeout_hidden = interstitial_timeout_hidden;
  }

  public void setInterstitial_ui_enabled(int interstitial_ui_enabled) {
    this.interstitial_ui_enabled = interstitial_ui_enabled;
  }

  /**
   * Stores the given list reference. Any instance cloned earlier keeps its old list, while
   * instances cloned afterwards share this new one.
   */
  public void setMaxsdk_banner_floor(List<Float> maxsdk_banner_floor) {
    this.maxsdk_banner_floor = maxsdk_banner_floor;
  }

  public void setMaxsdk_banner_id(String maxsdk_banner_id) {
    this.maxsdk_banner_id = maxsdk_banner_id;
  }

  /**
   * Replaces only the list of ids. The single banner id field is left exactly as it was.
   */
  public void setMaxsdk_banner_ids(List<String> maxsdk_banner_ids) {
    this.maxsdk_banner_ids = maxsdk_banner_ids;
  }

  public void setMaxsdk_enabled(int maxsdk_enabled) {
    this.maxsdk_enabled = maxsdk_enabled;
  }

  public void setMaxsdk_interstitial_floor(List<Float> maxsdk_interstitial_floor) {
    this.maxsdk_interstitial_floor = maxsdk_interstitial_floor;
  }

  public void setMaxsdk_interstitial_id(String maxsdk_interstitial_id) {
    this.maxsdk_interstitial_id = maxsdk_interstitial_id;
  }

  public void setMaxsdk_interstitial_ids(List<String> maxsdk_interstitial_ids) {
    this.maxsdk_interstitial_ids = maxsdk_interstitial_ids;
  }

  public void setMaxsdk_interstitial_post_id(String maxsdk_interstitial_post_id) {
    this.maxsdk_interstitial_post_id = maxsdk_interstitial_post_id;
  }

  public void setMaxsdk_interstitial_pre_id(String maxsdk_interstitial_pre_id) {
    this.maxsdk_interstitial_pre_id = maxsdk_interstitial_pre_id;
  }

  public void setMaxsdk_key(String maxsdk_key) {
    this.maxsdk_key = maxsdk_key;
  }

  public void setMaxsdk_native_floor(List<Float> maxsdk_native_floor) {
    this.maxsdk_native_floor = maxsdk_native_floor;
  }

  public void setMaxsdk_native_id(String maxsdk_native_id) {
    this.maxsdk_native_id = maxsdk_native_id;
  }

  public void setMaxsdk_native_ids(List<String> maxsdk_native_ids) {
    this.maxsdk_native_ids = maxsdk_native_ids;
  }

  public void setMaxsdk_rewarded_floor(List<Float> maxsdk_rewarded_floor) {
    this.maxsdk_rewarded_floor = maxsdk_rewarded_floor;
  }

  public void setMaxsdk_rewarded_id(String maxsdk_rewarded_id) {
    this.maxsdk_rewarded_id = maxsdk_rewarded_id;
  }

  public void setMaxsdk_rewarded_ids(List<String> maxsdk_rewarded_ids) {
    this.maxsdk_rewarded_ids = maxsdk_rewarded_ids;
  }

  public void setMaxsdk_rewarded_post_id(String maxsdk_rewarded_post_id) {
    this.maxsdk_rewarded_post_id = maxsdk_rewarded_post_id;
  }

  public void setMaxsdk_rewarded_pre_id(String maxsdk_rewarded_pre_id) {
    this.maxsdk_rewarded_pre_id = maxsdk_rewarded_pre_id;
  }

  public void setNative_refresh_timeout(int native_refresh_timeout) {
    this.native_refresh_timeout = native_refresh_timeout;
  }

  public void setPing_events(String ping_events) {
    this.ping_events = ping_events;
  }

  /**
   * Overwrites the 1.0 default. Any float, including zero, negative or NaN, is stored unchanged.
   */
  public void setPost_bidding_coef(float post_bidding_coef) {
    this.post_bidding_coef = post_bidding_coef;
  }

  public void setPost_bidding_frequency(int post_bidding_frequency) {
    this.post_bidding_frequency = post_bidding_frequency;
  }

  public void setPost_bidding_times(int post_bidding_times) {
    this.post_bidding_times = post_bidding_times;
  }

  public void setPre_bidding_await(int pre_bidding_await) {
    this.pre_bidding_await = pre_bidding_await;
  }

  public void setPre_bidding_iir_disabled(int pre_bidding_iir_disabled) {
    this.pre_bidding_iir_disabled = pre_bidding_iir_disabled;
  }

  public void setRewarded_loaders(List<AdLoader> rewarded_loaders) {
    this.rewarded_loaders = rewarded_loaders;
  }

  public void setRewarded_placement(String rewarded_placement) {
    this.rewarded_placement = rewarded_placement;
  }

  public void setSaymed_banner_id(String saymed_banner_id) {
    this.saymed_banner_id = saymed_banner_id;
  }

  public void setSaymed_enabled(int saymed_enabled) {
    this.saymed_enabled = saymed_enabled;
  }

  public void setSaymed_interstitial_id(String saymed_interstitial_id) {
    this.saymed_interstitial_id = saymed_interstitial_id;
  }

  public void setSaymed_rewarded_id(String saymed_rewarded_id) {
    this.saymed_rewarded_id = saymed_rewarded_id;
  }

  public void setSk_interstitial_popup_delay(int sk_interstitial_popup_delay) {
    this.sk_interstitial_popup_delay = sk_interstitial_popup_delay;
  }

  public void setSk_interstitial_popup_enabled(int sk_interstitial_popup_enabled) {
    this.sk_interstitial_popup_enabled = sk_interstitial_popup_enabled;
  }

  /**
   * Overwrites the 720 default. Any int is accepted.
   */
  public void setSmart_interstitial_delay(int smart_interstitial_delay) {
    this.smart_interstitial_delay = smart_interstitial_delay;
  }

  public void setSmart_interstitial_max_sessions(int smart_interstitial_max_sessions) {
    this.smart_interstitial_max_sessions = smart_interstitial_max_sessions;
  }

  public void setSrv_interstitial_payload(String srv_interstitial_payload) {
    this.srv_interstitial_payload = srv_interstitial_payload;
  }

  public void setSrv_rewarded_payload(String srv_rewarded_payload) {
    this.srv_rewarded_payload = srv_rewarded_payload;
  }

  public void setTiktok_appId(String tiktok_appId) {
    this.tiktok_appId = tiktok_appId;
  }

  public void setTiktok_id(String tiktok_id) {
    this.tiktok_id = tiktok_id;
  }

  /**
   * A new field added to this class needs its own getter, setter and a copy line in Clone. Without
   * the copy line, a cloned instance would silently fall back to that field's default.
   */
  public void setTrack_waterfall(int track_waterfall) {
    this.track_waterfall = track_waterfall;
  }
}
