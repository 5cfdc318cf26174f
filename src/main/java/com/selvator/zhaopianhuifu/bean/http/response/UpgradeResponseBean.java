/*
 * Types an upgrade-check response. ResponseBaseBean carries the envelope, and UpgradeInfo fills
 * its data slot with a version string, content text and two int flags, upgrade and forceupgrade.
 * UpgradeInfo is static nested, and its setters return void, so they cannot be chained.
 */
package com.selvator.zhaopianhuifu.bean.http.response;

public class UpgradeResponseBean extends ResponseBaseBean<UpgradeResponseBean.UpgradeInfo> {

    public static class UpgradeInfo {

        private String upgradeversion;
        private String upgradecontent;
        /**
         * Both flags are ints that read 0 when absent, and this class gives no meaning to their
         * values.
         */
        private int upgrade;
        private int forceupgrade;

        public int getForceupgrade() {
            return forceupgrade;
        }

        public int getUpgrade() {
            return upgrade;
        }

        public String getUpgradecontent() {
            return upgradecontent;
        }

        public String getUpgradeversion() {
            return upgradeversion;
        }

        public void setForceupgrade(int forceupgrade) {
            this.forceupgrade = forceupgrade;
        }

        public void setUpgrade(int upgrade) {
            this.upgrade = upgrade;
        }

        public void setUpgradecontent(String upgradecontent) {
            this.upgradecontent = upgradecontent;
        }

        public void setUpgradeversion(String upgradeversion) {
            this.upgradeversion = upgradeversion;
        }
    }
}
