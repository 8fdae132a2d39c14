package com.example.garderio;

public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_launcher_background = 2131165336;
        public static int ic_launcher_foreground = 2131165337;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {}
    }

    public static final class raw {
        public static int arrow = 2131689472;
        public static int code128anotexttemplate = 2131689473;
        public static int code128bnotexttemplate = 2131689474;
        public static int code128cnotexttemplate = 2131689475;
        public static int code128notexttemplate = 2131689476;
        public static int code39barcodetemplate = 2131689477;
        public static int code39fullasciibarcodetoptexttemplate = 2131689478;
        public static int code93barcodenotexttemplate = 2131689479;
        public static int code93fullasciibarcodetemplate = 2131689480;
        public static int ean13barcodetemplate = 2131689481;
        public static int etq_organe = 2131689482;
        public static int etq_outillage = 2131689483;
        public static int framewithtext = 2131689484;
        public static int hrbasemiddleeanbarcodetemplate = 2131689485;
        public static int human_readable_template = 2131689486;
        public static int imagetemplate = 2131689487;
        public static int interleaved2of5barcodetemplate = 2131689488;
        public static int labelnottemplatetwo = 2131689489;
        public static int lotsofshapes = 2131689490;
        public static int plainroundedrecttemplate = 2131689491;
        public static int prodmulti = 2131689492;
        public static int qrbarcodetemplate = 2131689493;
        public static int qrbarcodewithfreetext = 2131689494;
        public static int qrcodewithtest = 2131689495;
        public static int rectangletemplate = 2131689496;
        public static int rotatedroundrectangle = 2131689497;
        public static int roundedrectangle = 2131689498;
        public static int singleline = 2131689499;
        public static int singlelinewithoutborder = 2131689500;
        public static int static_text = 2131689501;
        public static int templatewithrectangle = 2131689502;
        public static int upcabarcodetemplate = 2131689503;
        public static int upcebarcodetemplate = 2131689504;

        private raw() {}
    }

    public static final class style {
        public static int Theme_GardeRio = 2131821051;

        private style() {}
    }

    public static final class color {
        public static int black = 2131034145;
        public static int green = 2131034215;
        public static int purple_200 = 2131034714;
        public static int purple_500 = 2131034715;
        public static int purple_700 = 2131034716;
        public static int teal_200 = 2131034729;
        public static int teal_700 = 2131034730;
        public static int white = 2131034733;

        private color() {}
    }

    public static final class string {
        public static int app_name = 2131755036;
        public static int connect = 2131755066;
        public static int cut = 2131755067;
        public static int disconnect = 2131755068;
        public static int done = 2131755069;
        public static int enter_something_to_print = 2131755070;
        public static int feed = 2131755076;
        public static int forget = 2131755077;
        public static int preview = 2131755174;
        public static int preview_image = 2131755175;
        public static int print = 2131755176;
        public static int start_discovery = 2131755178;
        public static int stop_discovery = 2131755180;
        public static int template_select = 2131755181;

        private string() {}
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int activity_printer = 2131427357;

        private layout() {}
    }

    public static final class id {
        public static int cutLabelButton = 2131230841;
        public static int disconnectButton = 2131230860;
        public static int feedButton = 2131230883;
        public static int guideline = 2131230906;
        public static int messageEditText = 2131230959;
        public static int previewBitmap = 2131231026;
        public static int previewButton = 2131231027;
        public static int printButton = 2131231028;
        public static int printerBattery = 2131231029;
        public static int printerName = 2131231030;
        public static int printerRibbon = 2131231031;
        public static int printerRibbonRemaining = 2131231032;
        public static int printerStatus = 2131231033;
        public static int printerSupply = 2131231034;
        public static int printerSupplyDimensions = 2131231035;
        public static int printerSupplyRemaining = 2131231036;
        public static int printerYNumber = 2131231037;
        public static int printersListView = 2131231038;
        public static int progressBar = 2131231039;
        public static int startDiscoveryButton = 2131231098;
        public static int stopDiscoveryButton = 2131231105;
        public static int templatesSpinner = 2131231123;

        private id() {}
    }
}
