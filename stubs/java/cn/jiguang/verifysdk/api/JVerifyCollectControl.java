// Stand-in for JVerification's device-data collection switches (see JVerificationInterface in this
// folder): it keeps what it is given; the stand-in collects none of it.
package cn.jiguang.verifysdk.api;

public class JVerifyCollectControl {

    private final boolean imei;
    private final boolean mac;
    private final boolean imsi;
    private final boolean cell;

    private JVerifyCollectControl(Builder builder) {
        imei = builder.imei;
        mac = builder.mac;
        imsi = builder.imsi;
        cell = builder.cell;
    }

    public static class Builder {
        private boolean imei = true;
        private boolean mac = true;
        private boolean imsi = true;
        private boolean cell = true;

        public Builder imei(boolean enable) {
            imei = enable;
            return this;
        }

        public Builder mac(boolean enable) {
            mac = enable;
            return this;
        }

        public Builder imsi(boolean enable) {
            imsi = enable;
            return this;
        }

        public Builder cell(boolean enable) {
            cell = enable;
            return this;
        }

        public JVerifyCollectControl build() {
            return new JVerifyCollectControl(this);
        }
    }
}
