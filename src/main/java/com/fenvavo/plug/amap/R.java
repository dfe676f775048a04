package com.fenvavo.plug.amap;

public final class R {
	public static final class drawable {
		public static final int blue_km_marker=2131165384;
		public static final int ic_end_marker=2131165458;
		public static final int ic_location_reset=2131165478;
		public static final int ic_start_marker=2131165519;
		public static final int km_marker=2131165539;
		public static final int location_marker=2131165541;
	}
	public static final class string {
		public static final int app_name=2131623999;
	}
}
