/*
 * Orders categories by numeric id, largest first, with a null first argument sorting after the
 * other. Example: ids "3" and "7" give 1, placing 7 before 3.
 */
package cn.com.mivoria.util;

import cn.com.ixsavo.entities.Category;

import java.util.Comparator;

public abstract class ListComparator implements Comparator<Category> {  
    @Override 
    public int compare(Category a, Category b) {  
    	int flag = 0;
    	if(a==null){
    		flag=1;
    	}else if(b == null || !(b instanceof Category)){
    		flag=-1;
    	}else{
    		long x = Integer.parseInt(a.getId());
    		long y = Integer.parseInt(b.getId());
            if (y>x) {  
                flag = 1;  
            }else if(y<x){
            	flag = -1;
            }else{
            	flag = 0;
            }
    	}
        return flag;
    }  
}
