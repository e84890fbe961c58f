package io.velvibex.android_sa;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 2130968578;

    public static int ic_launcher_background = 2130968592;

    public static int purple_200 = 2130968595;

    public static int purple_500 = 2130968596;

    public static int purple_700 = 2130968597;

    public static int teal_200 = 2130968598;

    public static int teal_700 = 2130968599;

    public static int white = 2130968602;
  }

  public static final class drawable {
    private drawable() {}

    public static int ad = 2131099649;

    public static int ae = 2131099650;

    public static int af = 2131099651;

    public static int ag = 2131099652;

    public static int ai = 2131099653;

    public static int al = 2131099654;

    public static int am = 2131099655;

    public static int ao = 2131099656;

    public static int aq = 2131099657;

    public static int ar = 2131099658;

    public static int as = 2131099659;

    public static int at = 2131099660;

    public static int au = 2131099661;

    public static int aw = 2131099662;

    public static int ax = 2131099663;

    public static int az = 2131099664;

    public static int ba = 2131099665;

    public static int bb = 2131099666;

    public static int bd = 2131099667;

    public static int be = 2131099668;

    public static int bf = 2131099669;

    public static int bg = 2131099670;

    public static int bh = 2131099671;

    public static int bi = 2131099672;

    public static int bj = 2131099673;

    public static int bl = 2131099674;

    public static int bm = 2131099675;

    public static int bn = 2131099676;

    public static int bo = 2131099677;

    public static int bq = 2131099678;

    public static int br = 2131099679;

    public static int bs = 2131099680;

    public static int bt = 2131099681;

    public static int bv = 2131099682;

    public static int bw = 2131099683;

    public static int by = 2131099684;

    public static int bz = 2131099685;

    public static int ca = 2131099686;

    public static int cc = 2131099687;

    public static int cd = 2131099688;

    public static int cf = 2131099689;

    public static int cg = 2131099690;

    public static int ch = 2131099691;

    public static int ci = 2131099692;

    public static int ck = 2131099693;

    public static int cl = 2131099694;

    public static int cm = 2131099695;

    public static int cn = 2131099696;

    public static int co = 2131099697;

    public static int connected_button = 2131099717;

    public static int cr = 2131099718;

    public static int cu = 2131099719;

    public static int cv = 2131099720;

    public static int cx = 2131099721;

    public static int cy = 2131099722;

    public static int cz = 2131099723;

    public static int de = 2131099724;

    public static int dj = 2131099725;

    public static int dk = 2131099726;

    public static int dm = 2131099727;

    public static int dz = 2131099728;

    public static int ec = 2131099729;

    public static int ee = 2131099730;

    public static int eg = 2131099731;

    public static int eh = 2131099732;

    public static int er = 2131099733;

    public static int es = 2131099734;

    public static int et = 2131099735;

    public static int eu = 2131099736;

    public static int fi = 2131099737;

    public static int fj = 2131099738;

    public static int fk = 2131099739;

    public static int fm = 2131099740;

    public static int fo = 2131099741;

    public static int fr = 2131099742;

    public static int ga = 2131099743;

    public static int gb = 2131099744;

    public static int gb_eng = 2131099745;

    public static int gb_nir = 2131099746;

    public static int gb_sct = 2131099747;

    public static int gb_wls = 2131099748;

    public static int gd = 2131099749;

    public static int ge = 2131099750;

    public static int gg = 2131099751;

    public static int gh = 2131099752;

    public static int gi = 2131099753;

    public static int gl = 2131099754;

    public static int gm = 2131099755;

    public static int gn = 2131099756;

    public static int gp = 2131099759;

    public static int gq = 2131099760;

    public static int gr = 2131099761;

    public static int gs = 2131099762;

    public static int gt = 2131099763;

    public static int gu = 2131099764;

    public static int gw = 2131099765;

    public static int gy = 2131099766;

    public static int hk = 2131099767;

    public static int hn = 2131099768;

    public static int hr = 2131099769;

    public static int ht = 2131099770;

    public static int hu = 2131099771;

    public static int ic_launcher_background = 2131099778;

    public static int ic_launcher_foreground = 2131099779;

    public static int id = 2131099780;

    public static int ie = 2131099781;

    public static int il = 2131099782;

    public static int im = 2131099783;

    public static int in = 2131099784;

    public static int io = 2131099785;

    public static int iq = 2131099786;

    public static int ir = 2131099787;

    public static int is = 2131099788;

    public static int it = 2131099789;

    public static int je = 2131099790;

    public static int jm = 2131099791;

    public static int jo = 2131099792;

    public static int jp = 2131099793;

    public static int ke = 2131099794;

    public static int kg = 2131099795;

    public static int kh = 2131099796;

    public static int ki = 2131099797;

    public static int km = 2131099798;

    public static int kn = 2131099799;

    public static int kp = 2131099800;

    public static int kr = 2131099801;

    public static int kw = 2131099802;

    public static int ky = 2131099803;

    public static int kz = 2131099804;

    public static int la = 2131099805;

    public static int lb = 2131099806;

    public static int lc = 2131099807;

    public static int li = 2131099808;

    public static int lk = 2131099809;

    public static int logo = 2131099810;

    public static int lr = 2131099811;

    public static int ls = 2131099812;

    public static int lt = 2131099813;

    public static int lu = 2131099814;

    public static int lv = 2131099815;

    public static int ly = 2131099816;

    public static int ma = 2131099817;

    public static int mc = 2131099818;

    public static int md = 2131099819;

    public static int me = 2131099820;

    public static int mf = 2131099821;

    public static int mg = 2131099822;

    public static int mh = 2131099823;

    public static int mk = 2131099824;

    public static int ml = 2131099825;

    public static int mm = 2131099826;

    public static int mn = 2131099827;

    public static int mo = 2131099828;

    public static int mp = 2131099829;

    public static int mq = 2131099830;

    public static int mr = 2131099831;

    public static int ms = 2131099832;

    public static int mt = 2131099833;

    public static int mu = 2131099834;

    public static int mv = 2131099835;

    public static int mw = 2131099836;

    public static int mx = 2131099837;

    public static int my = 2131099838;

    public static int mz = 2131099839;

    public static int na = 2131099840;

    public static int nc = 2131099841;

    public static int ne = 2131099842;

    public static int nf = 2131099843;

    public static int ng = 2131099844;

    public static int ni = 2131099845;

    public static int nl = 2131099846;

    public static int no = 2131099847;

    public static int not_connected_button = 2131099848;

    public static int np = 2131099862;

    public static int nr = 2131099863;

    public static int nu = 2131099864;

    public static int nz = 2131099865;

    public static int om = 2131099866;

    public static int pa = 2131099867;

    public static int pe = 2131099868;

    public static int pf = 2131099869;

    public static int pg = 2131099870;

    public static int ph = 2131099871;

    public static int pk = 2131099872;

    public static int pl = 2131099873;

    public static int pm = 2131099874;

    public static int pn = 2131099875;

    public static int pr = 2131099876;

    public static int ps = 2131099877;

    public static int pt = 2131099878;

    public static int pw = 2131099879;

    public static int py = 2131099880;

    public static int qa = 2131099881;

    public static int re = 2131099882;

    public static int ro = 2131099883;

    public static int rs = 2131099884;

    public static int ru = 2131099885;

    public static int rw = 2131099886;

    public static int sa = 2131099887;

    public static int sb = 2131099888;

    public static int sc = 2131099889;

    public static int sd = 2131099890;

    public static int se = 2131099891;

    public static int sg = 2131099892;

    public static int sh = 2131099893;

    public static int si = 2131099894;

    public static int sj = 2131099895;

    public static int sk = 2131099896;

    public static int sl = 2131099897;

    public static int sm = 2131099898;

    public static int sn = 2131099899;

    public static int so = 2131099900;

    public static int sr = 2131099901;

    public static int ss = 2131099902;

    public static int st = 2131099903;

    public static int sv = 2131099904;

    public static int sy = 2131099905;

    public static int sz = 2131099906;

    public static int tc = 2131099907;

    public static int td = 2131099908;

    public static int tf = 2131099909;

    public static int tg = 2131099910;

    public static int th = 2131099911;

    public static int tj = 2131099912;

    public static int tk = 2131099913;

    public static int tl = 2131099914;

    public static int tm = 2131099915;

    public static int tn = 2131099916;

    public static int to = 2131099917;

    public static int tr = 2131099918;

    public static int tt = 2131099919;

    public static int tv = 2131099920;

    public static int tw = 2131099921;

    public static int tz = 2131099922;

    public static int ua = 2131099923;

    public static int ug = 2131099924;

    public static int uk = 2131099925;

    public static int us = 2131099926;

    public static int uy = 2131099927;

    public static int uz = 2131099928;

    public static int va = 2131099929;

    public static int vc = 2131099930;

    public static int ve = 2131099931;

    public static int vg = 2131099932;

    public static int vi = 2131099933;

    public static int vn = 2131099934;

    public static int vu = 2131099935;

    public static int wf = 2131099936;

    public static int ws = 2131099937;

    public static int ye = 2131099938;

    public static int yt = 2131099939;

    public static int za = 2131099940;

    public static int zm = 2131099941;

    public static int zw = 2131099942;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131361792;

    public static int ic_launcher_foreground = 2131361793;

    public static int ic_launcher_round = 2131361794;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131492865;

    public static int com_google_firebase_crashlytics_mapping_file_id = 2131492875;

    public static int default_web_client_id = 2131492896;

    public static int firebase_database_url = 2131492898;

    public static int gcm_defaultSenderId = 2131492899;

    public static int get_this_plan = 2131492966;

    public static int google_api_key = 2131492900;

    public static int google_app_id = 2131492901;

    public static int google_crash_reporting_api_key = 2131492902;

    public static int google_storage_bucket = 2131492903;

    public static int project_id = 2131492965;
  }

  public static final class style {
    private style() {}

    public static int Theme_VelviBex = 2131558410;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 2131689472;

    public static int data_extraction_rules = 2131689473;
  }
}
