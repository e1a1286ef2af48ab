/*
 * Models the node list in two levels: each ServerInfo is a server group with its own connection
 * fields and an optional list of ChildrenNodeBean nodes that repeat them. Both levels carry a
 * NodeNamesBean of display names per language and a delay that starts at UNTESTED. ChooseActivity
 * stores either a group's or a child's connection fields into connection_data, so both levels need
 * the same connection fields filled.
 */
package com.rennonor.vpn.data.dao;

import java.util.List;

/**
 * One server group of the node list, as the node list JSON names its fields. delay is the
 * measured ping in ms: 10001 until measured, 10000 when the test failed. isVip is 1 for VIP.
 */
public class ServerInfo {
    /**
     * Shared by both levels, so an unmeasured group and an unmeasured child start equal; being one
     * above the failure value 10000, an untested entry orders after a failed one when sorted by
     * delay.
     */
    private static final int UNTESTED = 10001;

    private String id;
    private String serverId;
    /**
     * ChooseActivity stores link under link_op and wgLink under link_wg, for a group and a child
     * alike.
     */
    private String link;
    private String wgLink;
    /**
     * ChooseActivity stores nodeIp twice, under both file_id and ip.
     */
    private String nodeIp;
    /**
     * Stored as "image" for every pick, including a child pick, which takes it from the enclosing
     * group.
     */
    private String enSimpleName;
    /**
     * Stored as "country" when a child is picked; a group pick uses putString2LocalFather instead.
     */
    private String enNodeName;
    private NodeNamesBean nodeNames;
    /**
     * Null or empty for a server without children, which ChooseActivity then connects to directly;
     * with exactly one child, a tap on the group picks that child.
     */
    private List<ChildrenNodeBean> childrenNode;
    private int delay = UNTESTED;
    private int isVip;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getWgLink() {
        return wgLink;
    }

    public void setWgLink(String wgLink) {
        this.wgLink = wgLink;
    }

    public String getNodeIp() {
        return nodeIp;
    }

    public void setNodeIp(String nodeIp) {
        this.nodeIp = nodeIp;
    }

    public String getEnSimpleName() {
        return enSimpleName;
    }

    public void setEnSimpleName(String enSimpleName) {
        this.enSimpleName = enSimpleName;
    }

    public String getEnNodeName() {
        return enNodeName;
    }

    public void setEnNodeName(String enNodeName) {
        this.enNodeName = enNodeName;
    }

    public NodeNamesBean getNodeNames() {
        return nodeNames;
    }

    public void setNodeNames(NodeNamesBean nodeNames) {
        this.nodeNames = nodeNames;
    }

    public List<ChildrenNodeBean> getChildrenNode() {
        return childrenNode;
    }

    public void setChildrenNode(List<ChildrenNodeBean> childrenNode) {
        this.childrenNode = childrenNode;
    }

    public int getDelay() {
        return delay;
    }

    /**
     * Takes the measured ms or the failure value 10000; no range is checked here.
     */
    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    /**
     * One node of a group, with the same connection fields but no short name or English node name,
     * so a child pick reads the image and country from its enclosing ServerInfo.
     */
    public static class ChildrenNodeBean {
        private String id;
        private String serverId;
        private String link;
        private String wgLink;
        private String nodeIp;
        private NodeNamesBean nodeNames;
        /**
         * Measured separately from the group's own delay, starting from the same UNTESTED value.
         */
        private int delay = UNTESTED;
        private int isVip;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getServerId() {
            return serverId;
        }

        public void setServerId(String serverId) {
            this.serverId = serverId;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getWgLink() {
            return wgLink;
        }

        public void setWgLink(String wgLink) {
            this.wgLink = wgLink;
        }

        public String getNodeIp() {
            return nodeIp;
        }

        public void setNodeIp(String nodeIp) {
            this.nodeIp = nodeIp;
        }

        public NodeNamesBean getNodeNames() {
            return nodeNames;
        }

        public void setNodeNames(NodeNamesBean nodeNames) {
            this.nodeNames = nodeNames;
        }

        public int getDelay() {
            return delay;
        }

        public void setDelay(int delay) {
            this.delay = delay;
        }

        public int getIsVip() {
            return isVip;
        }

        public void setIsVip(int isVip) {
            this.isVip = isVip;
        }
    }

    /**
     * Node name per app language code.
     */
    public static class NodeNamesBean {
        /**
         * Each language code is a separate JSON key; a code missing from the response leaves its
         * field null, which a caller picking a name by language must handle.
         */
        private String en;
        private String cn;
        private String fr;
        private String es;
        private String pt;
        private String sa;
        private String ir;
        /**
         * A language-code key like its siblings, unrelated to the id fields of ServerInfo and
         * ChildrenNodeBean.
         */
        private String id;
        private String in;

        public String getEn() {
            return en;
        }

        public void setEn(String en) {
            this.en = en;
        }

        public String getCn() {
            return cn;
        }

        public void setCn(String cn) {
            this.cn = cn;
        }

        public String getFr() {
            return fr;
        }

        public void setFr(String fr) {
            this.fr = fr;
        }

        public String getEs() {
            return es;
        }

        public void setEs(String es) {
            this.es = es;
        }

        public String getPt() {
            return pt;
        }

        public void setPt(String pt) {
            this.pt = pt;
        }

        public String getSa() {
            return sa;
        }

        public void setSa(String sa) {
            this.sa = sa;
        }

        public String getIr() {
            return ir;
        }

        public void setIr(String ir) {
            this.ir = ir;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getIn() {
            return in;
        }

        public void setIn(String in) {
            this.in = in;
        }
    }
}
