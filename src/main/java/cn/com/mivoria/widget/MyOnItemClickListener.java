/*
 * Item click listener that opens a fragment for a tapped Category. It replaces the container
 * replaceid with a new instance of cls and puts the replacement on the back stack. judgetype
 * queries the server from a worker thread and may switch cls.
 */
package cn.com.mivoria.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.component.CategoryAssetTabsFragment;
import cn.com.mivoria.util.HttpUtil;
import cn.com.ixsavo.entities.Category;

import java.util.List;

public class MyOnItemClickListener implements AdapterView.OnItemClickListener{
    private  List<?>  data;
    private  Category category;
    private  FragmentTransaction fragmenttransaction;
    private Class<?> cls;
    private Context context;
    private FragmentManager manager;
    private int replaceid;
    private String type;
    public  MyOnItemClickListener(FragmentManager manager,List<?> data,Class<?> cls,Context context,int replaceid,String type){
    	this.data=data;
    	this.manager=manager;
    	this.cls=cls;
    	this.context=context;
    	this.replaceid=replaceid;
    	this.type=type;
    }
    /**
     * Fetches the category's subcategories and its first items from the VOD URL. When both calls
     * return "0", it sets the shared cls field to CategoryAssetTabsFragment, the class that
     * onItemClick instantiates.
     */
    public void judgetype(){
    	new Thread(){
    		public void run() {
    			try{
    				String []params={"root",context.getString(R.string.urlstring_vod),category.getId(),"categories"};
					String categoriesresult = HttpUtil.vodcategories(params[1], context,params[2],params[3]);
					String result = HttpUtil.vodListItem(0, 7,context.getString(R.string.urlstring_vod),context,category.getId(),"items");
					if(categoriesresult.equals("0")&&result.equals("0")){
						cls=CategoryAssetTabsFragment.class;
					}
    			}catch(Exception e){
    				e.printStackTrace();
    			}
		}}.start();
    }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Bundle bundle=new Bundle();
		// The list's element type is checked only through its first element, and lists of other
		// types do nothing on click.
		if(data.get(0) instanceof Category){
			judgetype();
			// The fragment gets the tapped category, the listener's type string and root=true.
			category=(Category) data.get(position);bundle.putSerializable("category",category);bundle.putString("type",type);bundle.putBoolean("root", true);
	    	fragmenttransaction=manager.beginTransaction(); 
	    	Fragment fragment=Fragment.instantiate(context, cls.getName());fragment.setArguments(bundle);
		    // The fragment is tagged "main". commitAllowingStateLoss lets the transaction run even
		    // after the activity has saved its state.
		    fragmenttransaction.replace(replaceid,fragment,"main");fragmenttransaction.addToBackStack(null);fragmenttransaction.commitAllowingStateLoss();
	}
	}
	
	

}
