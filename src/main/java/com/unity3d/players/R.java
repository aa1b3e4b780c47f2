package com.unity3d.players;

public final class R
{
	private R() {}

	public static final class drawable {
        public static final int logo_android_push = 0x7f0801ac;
		
		private drawable() {}
	}
	
	public static final class xml {
        public static final int file_paths = 0x7f150000;
		
		private xml() {}
	}
}
