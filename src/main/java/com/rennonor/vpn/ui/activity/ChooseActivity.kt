package com.rennonor.vpn.ui.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ExpandableListView

import androidx.activity.viewModels

import com.rennonor.vpn.R
import com.rennonor.vpn.adapter.PeersListAdapter
import com.rennonor.vpn.data.cache.AdsCacheData
import com.rennonor.vpn.data.dao.ServerInfo
import com.rennonor.vpn.viewmodel.CustomViewModelProvider
import com.rennonor.vpn.viewmodel.model.HomeModel
import com.rennonor.vpn.viewmodel.model.SplashModel
import com.tencent.mmkv.MMKV

/**
 * Server choice. Picking a server without children, or one of a server's child nodes, stores it in
 * "connection_data" the way the splash does and returns 274. With "run_speed_test" the delay test
 * runs and the list is shown again sorted by delay once it is done.
 */
class ChooseActivity : BaseActivity() {
    private val homeModel: HomeModel by viewModels { CustomViewModelProvider.providerHomeModel(this) }
    private val splashModel: SplashModel by viewModels { CustomViewModelProvider.providerSplashModel(this) }
    /**
     * Read once when the screen is built. speedCheck swaps in the delay-sorted list later, and
     * click positions always index the list the adapter shows.
     */
    private var serverList: List<ServerInfo> = AdsCacheData.peersInfoList
    private var adapter: PeersListAdapter? = null
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Counts 500 ms polls while the sorted list is empty and no test runs; 20 polls × 500 ms = 10
     * s.
     */
    private var waitTimes = 0

    /**
     * The test starts on a pool thread, so it is given up to 10 s to start; the sorted list is
     * shown once it is filled and no test is running.
     */
    private val speedCheck = object : Runnable {
        override fun run() {
            // A running test keeps polling with no limit. waitTimes only grows while the list is
            // still empty, thanks to the short-circuit.
            if (AdsCacheData.speedTestIsRunning || (AdsCacheData.peersInfoListWithDelaySpeed.isEmpty() && waitTimes++ < 20)) {
                mHandler.postDelayed(this, 500)
            } else if (AdsCacheData.peersInfoListWithDelaySpeed.isNotEmpty()) {
                // After 20 empty polls nothing is swapped and the unsorted list stays on screen.
                serverList = AdsCacheData.peersInfoListWithDelaySpeed
                adapter?.setNewData(serverList)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose)
        findViewById<View>(R.id.iv_back)?.setOnClickListener { finish() }
        adapter = PeersListAdapter(this, serverList)
        val listView = findViewById<ExpandableListView>(R.id.rv_servers)
        listView?.setAdapter(adapter)
        // A server with one child shows no children in the list, so a tap on it picks that child.
        listView?.setOnGroupClickListener { _, _, groupPosition, _ ->
            val server = serverList[groupPosition]
            when {
                // Returning false lets the list expand or collapse a group with two or more
                // children instead of picking one.
                server.childrenNode.isNullOrEmpty() -> choose(groupPosition, -1)
                server.childrenNode.size == 1 -> choose(groupPosition, 0)
                else -> return@setOnGroupClickListener false
            }
            true
        }
        listView?.setOnChildClickListener { _, _, groupPosition, childPosition, _ ->
            choose(groupPosition, childPosition)
            true
        }
        if (intent.getBooleanExtra("run_speed_test", false)) {
            homeModel.syncPeerInfo()
            mHandler.post(speedCheck)
        }
    }

    /**
     * Writes the same keys and values as SplashModel.initAppConfig: a server without children
     * (child < 0) as the node itself, otherwise the child with its server's name and flag.
     */
    private fun choose(group: Int, child: Int) {
        val server = serverList[group]
        val mmkv: MMKV
        // child is -1 only from the group click with no children.
        if (child < 0) {
            mmkv = MMKV.mmkvWithID("connection_data")
            mmkv.encode("id", server.id)
            mmkv.encode("server_id", server.serverId)
            mmkv.encode("link_op", server.link)
            mmkv.encode("link_wg", server.wgLink)
            mmkv.encode("file_id", server.nodeIp)
            mmkv.encode("city", splashModel.putString2LocalFather(serverList, group))
            mmkv.encode("country", splashModel.putString2LocalFather(serverList, group))
            mmkv.encode("service_id", server.serverId)
            mmkv.encode("ip", server.nodeIp)
        } else {
            val node = server.childrenNode[child]
            mmkv = MMKV.mmkvWithID("connection_data", MMKV.MULTI_PROCESS_MODE)
            mmkv.encode("id", node.id)
            mmkv.encode("server_id", node.serverId)
            mmkv.encode("link_op", node.link)
            mmkv.encode("link_wg", node.wgLink)
            mmkv.encode("file_id", node.nodeIp)
            mmkv.encode("city", splashModel.putString2LocalSon(server.childrenNode, child))
            mmkv.encode("country", server.enNodeName)
            mmkv.encode("service_id", node.serverId)
            mmkv.encode("ip", node.nodeIp)
        }
        // Both branches store the group's image, so a child shows its server's flag.
        mmkv.encode("image", server.enSimpleName)
        // Stored as the string "true", not a boolean, so readers must decode it as a string.
        mmkv.encode("active", "true")
        setResult(274)
        finish()
    }

    override fun onDestroy() {
        // Drops a pending poll so speedCheck never touches the adapter after the screen is gone.
        mHandler.removeCallbacks(speedCheck)
        super.onDestroy()
    }
}
