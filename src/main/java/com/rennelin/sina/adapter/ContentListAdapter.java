/*
 * Binds a list of content entries to RecyclerView rows and reports row taps to one registered
 * listener. Each row shows a thumbnail, a title, an optional click count and a share-reward line.
 * onCreateViewHolder inflates a row and makes the adapter its click listener. onBindViewHolder
 * fills the row and stores its position as a string tag. onClick reads that tag back and passes it
 * to the listener set through setOnItemClickListener.
 */
package com.rennelin.sina.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.rennelin.sina.R;
import com.rennelin.sina.http.ContentListResult;
import com.rennelin.sina.tool.XUtil;

import java.util.List;

public class ContentListAdapter extends RecyclerView.Adapter<ContentListAdapter.TabIndexViewHolder>
        implements View.OnClickListener {
    /**
     * The caller's list is kept as given, not copied, so the item count and row contents follow
     * later changes to it once the adapter is notified.
     */
    private List<ContentListResult.ContentListBean> mData;
    private Context mContext;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    private OnShareRecyclerViewItemClickListener mShareOnItemClickListener = null;

    public ContentListAdapter(List<ContentListResult.ContentListBean> data, Context context) {
        this.mData = data;
        this.mContext = context;
    }

    @Override
    public TabIndexViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.item_content_list1, parent, false);
        // One listener serves every row. The tapped row is identified by the tag set at bind time,
        // not here, because a holder is reused for many positions.
        view.setOnClickListener(this);
        return new TabIndexViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TabIndexViewHolder holder, int position) {
        // This is rewritten on each bind because a recycled view still carries its previous
        // position. onClick casts the tag to String, so it must stay a string.
        holder.itemView.setTag(position + "");
        Glide.with(mContext).load(XUtil.parseWWW(mData.get(position).thumb)).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.ic_launcher).into(holder.img);
        holder.title.setText(mData.get(position).title);
        // The count is shown only when isClicksView is exactly "0". Any other value, null
        // included, hides it with GONE, which also frees its space.
        if ("0".equals(mData.get(position).isClicksView)) {
            holder.read_num.setVisibility(View.VISIBLE);
            holder.read_num.setText(mData.get(position).clicks);
        } else {
            holder.read_num.setVisibility(View.GONE);
        }
        holder.read_jifen.setText("点击分享赚" + mData.get(position).price);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onClick(View view) {
        // Taps made before a listener is set are ignored.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(view, (String) view.getTag());
        }
    }

    //定义ViewHolder
    public class TabIndexViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView title;
        TextView read_num;
        TextView read_jifen;
        TextView share_num;

        public TabIndexViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.content_list_img);
            title = (TextView) itemView.findViewById(R.id.content_list_title);
            read_num = (TextView) itemView.findViewById(R.id.content_read_num);
            read_jifen = (TextView) itemView.findViewById(R.id.content_read_jifen);
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setShareOnItemClickListener(OnShareRecyclerViewItemClickListener l) {
        this.mShareOnItemClickListener = l;
    }

    /*item点击事件*/
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, String data);
    }

    public interface OnShareRecyclerViewItemClickListener {
        void onItemShareClick(View view, String data);
    }
}
