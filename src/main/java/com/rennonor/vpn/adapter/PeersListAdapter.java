/*
 * Binds a list of ServerInfo groups, each with an optional list of child nodes, to an expandable
 * list: group rows show a flag icon, a localized name, a VIP or FREE tag, a selection radio and a
 * delay, and child rows show the same for each node. Both row builders read the current selection
 * from the MMKV store "connection_data" on every bind, group rows comparing against key "id" and
 * child rows against "service_id", so the highlight follows whatever was last written there
 * without the adapter holding that state. Display names come from putString2LocalFather and
 * putString2LocalSon, which pick a language field by the app's set locale and fall back to getEn.
 * View holders are kept in each row's tag so recycled rows skip the view lookups.
 */
package com.rennonor.vpn.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennonor.vpn.R;
import com.rennonor.vpn.data.dao.ServerInfo;
import com.rennonor.vpn.ui.view.customview.GlideRoundTransform;
import com.rennonor.vpn.utils.GlideApp;
import com.rennonor.vpn.utils.config.LanguageUtils;
import com.tencent.mmkv.MMKV;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

/**
 * Group positions index groupList directly, and child positions index that group's getChildrenNode
 * list.
 */
public class PeersListAdapter extends BaseExpandableListAdapter {

    /**
     * Used for inflating rows, reading colors, opening assets, starting Glide loads and reading
     * the set locale.
     */
    private Context mContext;
    /**
     * Held by reference and read on every bind, so every method sees the list as it is at the
     * moment of the call.
     */
    private List<ServerInfo> groupList;


    /**
     * The list is stored as given; a null list is tolerated only by getGroupCount, and the other
     * methods index it directly.
     */
    public PeersListAdapter(Context context, List<ServerInfo> groupList) {
        this.mContext = context;
        this.groupList = groupList;
    }

    /**
     * Only swaps the reference; the caller must still notify the adapter of the change for the
     * list to redraw with the new data.
     */
    public void setNewData(List<ServerInfo> groupList) {
        this.groupList = groupList;
    }

    @Override

    public int getGroupCount() {
        // A null list counts as empty, so the list shows no rows instead of failing before data
        // arrives.
        return groupList != null ? groupList.size() : 0;
    }

    @Override

    public int getChildrenCount(int groupPosition) {

        // A group reports its real child count except when it has exactly one child or none, so a
        // single-node group cannot be expanded. For example, 3 children gives 3, 1 child gives 0,
        // and a null list gives 0.
        return (groupList.get(groupPosition) != null && groupList.get(groupPosition).getChildrenNode() != null && groupList.get(groupPosition).getChildrenNode().size() != 1) ? groupList.get(groupPosition).getChildrenNode().size() : 0;

    }

    @Override

    public ServerInfo getGroup(int groupPosition) {

        // Returns the ServerInfo at that position; an out-of-range position throws from List.get.
        return groupList.get(groupPosition);

    }

    @Override

    public Object getChild(int groupPosition, int childPosition) {

        // Returns the group's whole child list, not the single entry at childPosition. Callers that
        // need one child must index into it.
        return groupList.get(groupPosition).getChildrenNode();

    }

    @Override

    public long getGroupId(int groupPosition) {

        // Ids are the positions themselves.
        return groupPosition;

    }

    @Override

    public long getChildId(int groupPosition, int childPosition) {

        // Child ids restart at 0 in each group, so they are unique only within one group.
        return childPosition;

    }

    @Override

    public boolean hasStableIds() {

        // The list is told these position-based ids are stable.
        return true;

    }

    @Override

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row already carries its holder in its tag, so the lookups happen once per
        // inflated row.
        ViewHolderGroup groupViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_group, parent, false);
            groupViewHolder = new ViewHolderGroup();
            groupViewHolder.tv_group_name = convertView.findViewById(R.id.tv_group_name);
            groupViewHolder.iv_expand = convertView.findViewById(R.id.iv_expand);
            groupViewHolder.iv_peer_icon = convertView.findViewById(R.id.iv_peer_icon);
            groupViewHolder.tvVipTag = convertView.findViewById(R.id.tv_vip_tag);
            groupViewHolder.tv_delay = convertView.findViewById(R.id.tv_delay);
            groupViewHolder.iv_peer_done = convertView.findViewById(R.id.iv_peer_done);
            groupViewHolder.rl_group = convertView.findViewById(R.id.rl_group);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (ViewHolderGroup) convertView.getTag();
        }
        // Set on every bind because a recycled row may still show the icon of a row in the other
        // state.
        if (!isExpanded) {
            groupViewHolder.iv_expand.setImageResource(R.drawable.ic_add);
        } else {
            groupViewHolder.iv_expand.setImageResource(R.drawable.ic_expanded);
        }

        // The condition comes down to a non-null, non-empty child list: such rows show the expand
        // icon, while rows with an empty or null list hide it and show the selection radio
        // instead.
        if (groupList.get(groupPosition).getChildrenNode() != null && (groupList.get(groupPosition).getChildrenNode() == null || !groupList.get(groupPosition).getChildrenNode().isEmpty())) {
            groupViewHolder.iv_expand.setVisibility(View.VISIBLE);
            groupViewHolder.iv_peer_done.setVisibility(View.INVISIBLE);
        } else {
            groupViewHolder.iv_expand.setVisibility(View.GONE);
            groupViewHolder.iv_peer_done.setVisibility(View.VISIBLE);
        }


        // Read on each bind, so a newly stored id highlights the right row on the next redraw; the
        // default "NULL" is returned when nothing is stored.
        MMKV connectionMMkv = MMKV.mmkvWithID("connection_data");
        String serverId = connectionMMkv.getString("id", "NULL");

        // The selected group gets the selected radio and a blue background, every other group the
        // unselected radio and a yellow one; both branches set both views so recycled rows never
        // keep an old highlight.
        if (groupList.get(groupPosition) != null && groupList.get(groupPosition).getId().equals(serverId)) {
            groupViewHolder.iv_peer_done.setImageResource(R.drawable.ic_radio_selected);
            groupViewHolder.rl_group.setBackgroundResource(R.drawable.bg_peer_group_blue);
        } else {
            groupViewHolder.iv_peer_done.setImageResource(R.drawable.ic_radio_unselect);
            groupViewHolder.rl_group.setBackgroundResource(R.drawable.bg_peer_group_yellow);
        }


        // Only getIsVip() == 1 counts as VIP; any other value, including 0, takes the FREE
        // styling.
        if (groupList.get(groupPosition) != null && groupList.get(groupPosition).getIsVip() == 1) {
            groupViewHolder.tvVipTag.setBackgroundResource(R.drawable.bg_vip_rounded_corners_shape);
            groupViewHolder.tvVipTag.setTextColor(mContext.getResources().getColor(R.color.theme_color_text_blue));
            groupViewHolder.tvVipTag.setText("VIP");
            groupViewHolder.tv_group_name.setTextColor(mContext.getResources().getColor(R.color.theme_color_text_blue));
            groupViewHolder.tv_delay.setTextColor(mContext.getResources().getColor(R.color.theme_color_text_blue));
        } else {
            groupViewHolder.tvVipTag.setBackgroundResource(R.drawable.bg_free_rounded_corners_shape);
            groupViewHolder.tvVipTag.setTextColor(mContext.getResources().getColor(R.color.theme_color_text_yellow));
            groupViewHolder.tvVipTag.setText("FREE");
            groupViewHolder.tv_group_name.setTextColor(mContext.getResources().getColor(R.color.theme_color_text_yellow));
            groupViewHolder.tv_delay.setTextColor(mContext.getResources().getColor(R.color.theme_color_text_yellow));
        }


        // The English short name doubles as the icon key and as the tag used to skip reloading.
        String area = groupList.get(groupPosition).getEnSimpleName();

        // A server without a child list gets an empty name, so a recycled row does not keep its
        // previous name.
        if (null != groupList && !groupList.isEmpty()) {
            groupViewHolder.tv_group_name.setText(putString2LocalFather(groupList, groupPosition));
        }


        // When the recycled view's tag already equals this area, its icon is already set and
        // loading is skipped; the tag is written only after loadIcon starts, so a new area always
        // triggers one load.
        if (!area.equals(groupViewHolder.iv_peer_icon.getTag())) {
            loadIcon(groupViewHolder.iv_peer_icon, groupList.get(groupPosition).getEnSimpleName());

            groupViewHolder.iv_peer_icon.setTag(area);
        }

        // An empty child list means the group is itself a node: 10001 hides the delay, 10000 or
        // more shows "N/A", and anything lower is shown divided by 3.
        if (groupList.get(groupPosition).getChildrenNode() != null && groupList.get(groupPosition).getChildrenNode().size() == 0) {
            if (groupList.get(groupPosition).getDelay() != 10001) {
                if (groupList.get(groupPosition).getDelay() >= 10000) {
                    groupViewHolder.tv_delay.setText("N/A");
                } else {
                    // Integer division, so a stored 301 shows as "100ms" and 2 shows as "0ms".
                    int delay = groupList.get(groupPosition).getDelay() / 3;
                    groupViewHolder.tv_delay.setText(delay + "ms");
                }
                groupViewHolder.tv_delay.setVisibility(View.VISIBLE);
            } else {
                groupViewHolder.tv_delay.setVisibility(View.GONE);
            }
        } else if (groupList.get(groupPosition).getChildrenNode() != null) {
            //根据算法获取一个节点
            int delay = 0;
            // Shows the smallest delay among the children. delay starts at 0, the first usable
            // value replaces it, and later values replace it when they are less than or equal to
            // it. For children 120, 10000, 80 the text goes "120ms", stays "120ms", then becomes
            // "80ms".
            for (ServerInfo.ChildrenNodeBean data : groupList.get(groupPosition).getChildrenNode()) {
                if (data.getDelay() != 10001) {
                    // "N/A" is written only while no usable delay has been found, so an earlier
                    // real value is not overwritten.
                    if (data.getDelay() == 10000){
                        if (delay == 0){
                            groupViewHolder.tv_delay.setText("N/A");
                        }
                    }else {
                        if (delay != 0) {
                            if ((delay - data.getDelay()) >= 0) {
                                delay = data.getDelay();
                            }
                        } else {
                            delay = data.getDelay();
                        }
                        groupViewHolder.tv_delay.setText(delay + "ms");
                    }
                    groupViewHolder.tv_delay.setVisibility(View.VISIBLE);
                } else {
                    // Visibility is set once per child, so the last child decides it: delays 50
                    // then 10001 leave "50ms" written but hidden.
                    groupViewHolder.tv_delay.setVisibility(View.GONE);
                }

            }
        } else {
            // With a null child list the delay text is written but kept hidden.
            groupViewHolder.tv_delay.setText(groupList.get(groupPosition).getDelay() + "ms");
            groupViewHolder.tv_delay.setVisibility(View.GONE);
        }


        return convertView;

    }

    /**
     * Values containing "http" are loaded as a remote URL. Other values name a bundled flag under
     * assets/flags. If that asset is missing, the placeholder logo is shown.
     */
    private void loadIcon(ImageView ivIcon, String areaName) {
        // Remote URLs and bundled flags get different GlideRoundTransform arguments, and both fall
        // back to the placeholder logo if loading fails.
        if (areaName.contains("http")) {
            GlideApp.with(mContext).load(areaName).error(R.drawable.ic_logo_peers).transform(new GlideRoundTransform(mContext, 2, 0, 5, mContext.getResources().getColor(R.color.gnt_gray), 5)).into(ivIcon);
        } else {
            Bitmap bitmap = getAssetsImage(areaName.toLowerCase());
            if (bitmap != null) {
                GlideApp.with(mContext).load(bitmap).error(R.drawable.ic_logo_peers).transform(new GlideRoundTransform(mContext, 8, 0, 1, mContext.getResources().getColor(R.color.gnt_gray), 15)).into(ivIcon);
            } else {
                // Clearing first cancels any Glide request still pending for this recycled view,
                // so it cannot replace the placeholder once that request finishes.
                GlideApp.with(mContext).clear(ivIcon);
                ivIcon.setImageResource(R.drawable.ic_logo_peers);
            }
        }
    }

    // 从本地assets读取图片
    private Bitmap getAssetsImage(String name) {
        Bitmap bitmap = null;
        try {
            // Builds the path "flags/<name>@3x.png"; the caller has already lowercased name.
            InputStream is = mContext.getAssets().open("flags/" + name + "@3x.png");
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            // A missing asset is only logged and null is returned, which loadIcon turns into the
            // placeholder; BitmapFactory also returns null for an undecodable file.
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Picks the group's name field for the current language, then falls back to getEn, then to "".
     * Fields used per branch: Locale.CHINESE uses getCn, Locale.FRENCH getFr, SPANISH getEs, PT
     * getPt, AR getSa, FA getIr, IN getId, HI getIn.
     */
    private String putString2LocalFather(List<ServerInfo> serverInfoList, int groupPosition) {
        // 获取当前语言
        String currentLan = LanguageUtils.getSetLocale(mContext).getLanguage();
        // A group with a null child list gets "" here even when its getNodeNames holds names.
        if (serverInfoList.isEmpty() || serverInfoList.get(groupPosition) == null || serverInfoList.get(groupPosition).getChildrenNode() == null) {
            return "";
        }
        // English has no further fallback, so a null getEn yields "".
        if (Locale.ENGLISH.getLanguage().equals(currentLan)) {
            if (serverInfoList.get(groupPosition).getNodeNames().getEn() != null) {
                return serverInfoList.get(groupPosition).getNodeNames().getEn();
            } else {
                return "";
            }
        } else if (Locale.CHINESE.getLanguage().equals(currentLan)) {
            if (serverInfoList.get(groupPosition).getNodeNames().getCn() != null) {
                return serverInfoList.get(groupPosition).getNodeNames().getCn();
            } else {
                if (serverInfoList.get(groupPosition).getNodeNames().getEn() != null) {
                    return serverInfoList.get(groupPosition).getNodeNames().getEn();
                } else {
                    return "";
                }
            }
        } else if (Locale.FRENCH.getLanguage().equals(currentLan)) {
            if (serverInfoList.get(groupPosition).getNodeNames().getFr() != null) {
                return serverInfoList.get(groupPosition).getNodeNames().getFr();
            } else {
                if (serverInfoList.get(groupPosition).getNodeNames().getEn() != null) {
                    return serverInfoList.get(groupPosition).getNodeNames().getEn();
                } else {
                    return "";
                }
            }
        } else if (LanguageUtils.SPANISH.getLanguage().equals(currentLan)) {
            if (serverInfoList.get(groupPosition).getNodeNames().getEs() != null) {
                return serverInfoList.get(groupPosition).getNodeNames().getEs();
            } else {
                if (serverInfoList.get(groupPosition).getNodeNames().getEn() != null) {
                    return serverInfoList.get(groupPosition).getNodeNames().getEn();
                } else {
                    return "";
                }
            }
        } else if (LanguageUtils.PT.getLanguage().equals(currentLan)) {
            if (serverInfoList.get(groupPosition).getNodeNames().getPt() != null) {
                return serverInfoList.get(groupPosition).getNodeNames().getPt();
            } else {
                if (serverInfoList.get(groupPosition).getNodeNames().getEn() != null) {
                    return serverInfoList.get(groupPosition).getNodeNames().getEn();
                } else {
                    return "";
                }
            }
        } else if (LanguageUtils.AR.getLanguage().equals(currentLan)) {
            if (serverInfoList.get(groupPosition).getNodeNames().getSa() != null) {
                return serverInfoList.get(groupPosition).getNodeNames().getSa();
            } else {
                if (serverInfoList.get(groupPosition).getNodeNames().getEn() != null) {
                    return serverInfoList.get(groupPosition).getNodeNames().getEn();
                } else {
                    return "";
                }
            }


        } else if (LanguageUtils.FA.getLanguage().equals(currentLan)) {

            if (serverInfoList.get(groupPosition).getNodeNames().getIr() != null) {
                return serverInfoList.get(groupPosition).getNodeNames().getIr();
            } else {
                if (serverInfoList.get(groupPosition).getNodeNames().getEn() != null) {
                    return serverInfoList.get(groupPosition).getNodeNames().getEn();
                } else {
                    return "";
                }
            }


        } else if (LanguageUtils.IN.getLanguage().equals(currentLan)) {


            if (serverInfoList.get(groupPosition).getNodeNames().getId() != null) {

                return serverInfoList.get(groupPosition).getNodeNames().getId();
            } else {
                if (serverInfoList.get(groupPosition).getNodeNames().getEn() != null) {
                    return serverInfoList.get(groupPosition).getNodeNames().getEn();
                } else {
                    return "";
                }
            }


        } else if (LanguageUtils.HI.getLanguage().equals(currentLan)) {

            if (serverInfoList.get(groupPosition).getNodeNames().getIn() != null) {
                return serverInfoList.get(groupPosition).getNodeNames().getIn();
            } else {
                if (serverInfoList.get(groupPosition).getNodeNames().getEn() != null) {
                    return serverInfoList.get(groupPosition).getNodeNames().getEn();
                } else {
                    return "";
                }
            }
        }


        // Any language matched by no branch ends here and uses getEn.
        if (serverInfoList.get(groupPosition).getNodeNames().getEn() != null) {
            return serverInfoList.get(groupPosition).getNodeNames().getEn();
        } else {
            return "";
        }
    }

    /**
     * Same lookup as putString2LocalFather, but for a child entry.
     */
    private String putString2LocalSon(List<ServerInfo.ChildrenNodeBean> childList, int childPosition) {
        // 获取当前语言
        String currentLan = LanguageUtils.getSetLocale(mContext).getLanguage();
        // Unlike the group lookup, there is no null check on the list itself; callers pass the
        // group's child list, which getChildView already indexes.
        if (childList.isEmpty() || childList.get(childPosition) == null) {
            return "";
        }
        // The branch order and field mapping match putString2LocalFather exactly, so a change to
        // one should be mirrored in the other.
        if (Locale.ENGLISH.getLanguage().equals(currentLan)) {
            if (childList.get(childPosition).getNodeNames().getEn() != null) {
                return childList.get(childPosition).getNodeNames().getEn();
            } else {
                return "";
            }
        } else if (Locale.CHINESE.getLanguage().equals(currentLan)) {
            if (childList.get(childPosition).getNodeNames().getCn() != null) {
                return childList.get(childPosition).getNodeNames().getCn();
            } else {
                if (childList.get(childPosition).getNodeNames().getEn() != null) {
                    return childList.get(childPosition).getNodeNames().getEn();
                } else {
                    return "";
                }
            }
        } else if (Locale.FRENCH.getLanguage().equals(currentLan)) {
            if (childList.get(childPosition).getNodeNames().getFr() != null) {
                return childList.get(childPosition).getNodeNames().getFr();
            } else {
                if (childList.get(childPosition).getNodeNames().getEn() != null) {
                    return childList.get(childPosition).getNodeNames().getEn();
                } else {
                    return "";
                }
            }
        } else if (LanguageUtils.SPANISH.getLanguage().equals(currentLan)) {
            if (childList.get(childPosition).getNodeNames().getEs() != null) {
                return childList.get(childPosition).getNodeNames().getEs();
            } else {
                if (childList.get(childPosition).getNodeNames().getEn() != null) {
                    return childList.get(childPosition).getNodeNames().getEn();
                } else {
                    return "";
                }
            }
        } else if (LanguageUtils.PT.getLanguage().equals(currentLan)) {
            if (childList.get(childPosition).getNodeNames().getPt() != null) {
                return childList.get(childPosition).getNodeNames().getPt();
            } else {
                if (childList.get(childPosition).getNodeNames().getEn() != null) {
                    return childList.get(childPosition).getNodeNames().getEn();
                } else {
                    return "";
                }
            }
        } else if (LanguageUtils.AR.getLanguage().equals(currentLan)) {
            if (childList.get(childPosition).getNodeNames().getSa() != null) {
                return childList.get(childPosition).getNodeNames().getSa();
            } else {
                if (childList.get(childPosition).getNodeNames().getEn() != null) {
                    return childList.get(childPosition).getNodeNames().getEn();
                } else {
                    return "";
                }
            }


        } else if (LanguageUtils.FA.getLanguage().equals(currentLan)) {

            if (childList.get(childPosition).getNodeNames().getIr() != null) {
                return childList.get(childPosition).getNodeNames().getIr();
            } else {
                if (childList.get(childPosition).getNodeNames().getEn() != null) {
                    return childList.get(childPosition).getNodeNames().getEn();
                } else {
                    return "";
                }
            }


        } else if (LanguageUtils.IN.getLanguage().equals(currentLan)) {


            if (childList.get(childPosition).getNodeNames().getId() != null) {

                return childList.get(childPosition).getNodeNames().getId();
            } else {
                if (childList.get(childPosition).getNodeNames().getEn() != null) {
                    return childList.get(childPosition).getNodeNames().getEn();
                } else {
                    return "";
                }
            }


        } else if (LanguageUtils.HI.getLanguage().equals(currentLan)) {

            if (childList.get(childPosition).getNodeNames().getIn() != null) {
                return childList.get(childPosition).getNodeNames().getIn();
            } else {
                if (childList.get(childPosition).getNodeNames().getEn() != null) {
                    return childList.get(childPosition).getNodeNames().getEn();
                } else {
                    return "";
                }
            }
        }


        if (childList.get(childPosition).getNodeNames().getEn() != null) {
            return childList.get(childPosition).getNodeNames().getEn();
        } else {
            return "";
        }
    }

    @Override

    public boolean isChildSelectable(int groupPosition, int childPosition) {

        // Every child row can be clicked, including those of the current selection.
        return true;

    }

    @Override

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {


        // Child views are only requested for positions below getChildrenCount, so groups with a
        // single child never reach this method.
        ViewHolderItem childViewHolder;

        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_child, parent, false);

            childViewHolder = new ViewHolderItem();
            childViewHolder.iv_peer_done = convertView.findViewById(R.id.iv_peer_done);
            childViewHolder.tv_peer_name = convertView.findViewById(R.id.tv_peer_name);
            childViewHolder.tv_delay = convertView.findViewById(R.id.tv_delay);
            childViewHolder.ll_line = convertView.findViewById(R.id.ll_line);
            childViewHolder.tvVipTag = convertView.findViewById(R.id.tv_vip_tag);
            childViewHolder.rl_group = convertView.findViewById(R.id.rl_group);
            convertView.setTag(childViewHolder);

        } else {

            childViewHolder = (ViewHolderItem) convertView.getTag();
        }

        // Uses the same store as the group rows but a different key, "service_id", with "NA" as
        // the default.
        MMKV connectionMMkv = MMKV.mmkvWithID("connection_data");

        String node = connectionMMkv.decodeString("service_id", "NA");
        // With no stored node every child shows unselected, and the background is left as the
        // recycled row had it.
        if (node.equalsIgnoreCase("NA")) {
            childViewHolder.iv_peer_done.setImageResource(R.drawable.ic_radio_unselect);
        } else if (groupList.get(groupPosition) != null && groupList.get(groupPosition).getChildrenNode().size() != 0) {
            //设置true选中效果表示正在使用
            if (groupList.get(groupPosition).getChildrenNode().get(childPosition).getServerId().equalsIgnoreCase(node)) {
                // Child rows use yellow for the selected node and blue otherwise, the reverse of
                // the group-row colors.
                childViewHolder.iv_peer_done.setImageResource(R.drawable.ic_radio_selected);
                childViewHolder.rl_group.setBackgroundResource(R.drawable.bg_peer_group_yellow);
            } else {
                childViewHolder.iv_peer_done.setImageResource(R.drawable.ic_radio_unselect);
                childViewHolder.rl_group.setBackgroundResource(R.drawable.bg_peer_group_blue);
            }
        }
        //判断是否为最后一个子节点
        if (groupList.get(groupPosition) != null && childPosition == (groupList.get(groupPosition).getChildrenNode().size() - 1)) {
            // Hides the divider under the last child so no line is drawn below the group's final
            // row; other rows must set it visible again because a recycled last row arrives with
            // it hidden.
            childViewHolder.ll_line.setVisibility(View.GONE);
        } else {
            childViewHolder.ll_line.setVisibility(View.VISIBLE);
        }


        // Same VIP rule as the group rows: only 1 counts as VIP.
        if (groupList.get(groupPosition) != null && groupList.get(groupPosition).getChildrenNode().get(childPosition).getIsVip() == 1) {
            childViewHolder.tvVipTag.setBackgroundResource(R.drawable.bg_vip_rounded_corners_shape);
            childViewHolder.tvVipTag.setTextColor(mContext.getResources().getColor(R.color.theme_color_text_blue));
            childViewHolder.tvVipTag.setText("VIP");
            childViewHolder.tv_peer_name.setTextColor(mContext.getResources().getColor(R.color.theme_color_text_blue));
            childViewHolder.tv_delay.setTextColor(mContext.getResources().getColor(R.color.theme_color_text_blue));
        } else {
            childViewHolder.tvVipTag.setBackgroundResource(R.drawable.bg_free_rounded_corners_shape);
            childViewHolder.tvVipTag.setTextColor(mContext.getResources().getColor(R.color.theme_color_text_yellow));
            childViewHolder.tvVipTag.setText("FREE");
            childViewHolder.tv_peer_name.setTextColor(mContext.getResources().getColor(R.color.theme_color_text_yellow));

            childViewHolder.tv_delay.setTextColor(mContext.getResources().getColor(R.color.theme_color_text_yellow));
        }


        // The whole child list is passed so putString2LocalSon can index it by childPosition.
        childViewHolder.tv_peer_name.setText(putString2LocalSon(groupList.get(groupPosition).getChildrenNode(), childPosition));

        // Child delays are shown as stored, not divided by 3: 240 shows "240ms", 10000 shows
        // "N/A", 10001 hides the field.
        if (groupList.get(groupPosition) != null && groupList.get(groupPosition).getChildrenNode().get(childPosition).getDelay() != 10001) {
            if (groupList.get(groupPosition).getChildrenNode().get(childPosition).getDelay() == 10000) {
                childViewHolder.tv_delay.setText("N/A");
            } else {
                int delay = groupList.get(groupPosition).getChildrenNode().get(childPosition).getDelay();
                childViewHolder.tv_delay.setText(delay + "ms");
            }

            childViewHolder.tv_delay.setVisibility(View.VISIBLE);
        } else {
            childViewHolder.tv_delay.setVisibility(View.GONE);
        }

        return convertView;

    }

    /**
     * Caches the group row's subviews; one instance is created per inflated row and stored as that
     * row's tag.
     */
    static private class ViewHolderGroup {
        private TextView tv_group_name;
        private ImageView iv_expand;
        private ImageView iv_peer_icon;
        private TextView tvVipTag;
        private TextView tv_delay;
        private ImageView iv_peer_done;
        private RelativeLayout rl_group;
    }


    /**
     * Caches the child row's subviews, stored as the row's tag in the same way as ViewHolderGroup.
     */
    static private class ViewHolderItem {
        private ImageView iv_peer_done;
        private TextView tv_peer_name;
        private TextView tv_delay;
        private LinearLayout ll_line;
        private TextView tvVipTag;
        private RelativeLayout rl_group;
    }
}
