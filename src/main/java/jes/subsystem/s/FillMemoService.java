/*
 * Stores memo notes grouped under a flag record. Each flag owns a generated sub key, and memo rows
 * are attached to that sub key together with the current user and a timestamp. insertMemoList
 * resolves or creates the flag through getSubKey before each insert. deleteByMemoListKey removes
 * the flag again once no memo rows remain under its sub key.
 */
package jes.subsystem.s;

import java.util.List;

import jes.pub.entity.FillMemoFlag;
import jes.pub.entity.FillMemoFlagKey;
import jes.pub.entity.FillMemoList;
import jes.pub.entity.FillMemoListKey;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.FillMemoFlagMapper;
import jes.subsystem.dao.FillMemoListMapper;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FillMemoService {
	
	@Autowired private FillMemoFlagMapper fillMemoFlagMapper;
	@Autowired private FillMemoListMapper fillMemoListMapper;
	
	public void saveMemoFlag(FillMemoFlag record){
		fillMemoFlagMapper.insertSelective(record);
	}
	
	//判断备注标记是否已存在
	public boolean hashSubKey(FillMemoFlagKey flag){
		FillMemoFlag find = fillMemoFlagMapper.selectByPrimaryKey(flag);
		if(StringUtil.isEmpty(find)) {
			return false;
		}else {
			return true;
		}
	}
	
	/**
	 * When no flag row matches the key fields, a new UUID sub key is written into the caller's
	 * flag object, and that object is inserted. Otherwise the stored sub key is returned and the
	 * argument is left unchanged.
	 */
	public String getSubKey(FillMemoFlag flag){
		FillMemoFlag find = fillMemoFlagMapper.selectByPrimaryKey(flag);
		String subkey=null;
		if(StringUtil.isEmpty(find)) {
			subkey=StringUtil.getUUID();
			flag.setSubKey(subkey);
			fillMemoFlagMapper.insertSelective(flag);
		}else {
			subkey=find.getSubKey();
		}		
		return subkey;
	}
	
	public void insertMemoList(FillMemoFlag flag,String theText){
		String subkey = getSubKey(flag);
		FillMemoList list = new FillMemoList();
		list.setSubKey(subkey);
		list.setUserId(LoginManager.getUserId());
		list.setTheTimeStamp(DateUtil.getFullTimeStamp());
		list.setTheMemo(theText);
		fillMemoListMapper.insertSelective(list);
	}
	
	/**
	 * Passes a null timestamp, which the five-argument overload replaces with the current full
	 * timestamp.
	 */
	public void insertMemoList(FillMemoFlag flag,String theText,String fileName,byte[] theFile){
		insertMemoList(flag,theText,fileName,theFile,null);
	}
	
	public void insertMemoList(FillMemoFlag flag,String theText,String fileName,byte[] theFile,String timeStamp){
		String subkey = getSubKey(flag);
		FillMemoList list = new FillMemoList();
		list.setSubKey(subkey);
		list.setUserId(LoginManager.getUserId());
		// A timestamp string supplied by the caller is stored as given; the current time is used
		// only when it is null.
		list.setTheTimeStamp(timeStamp==null?DateUtil.getFullTimeStamp():timeStamp);
		list.setTheMemo(theText);
		list.setFileName(fileName);
		list.setTheFile(theFile);
		fillMemoListMapper.insertSelective(list);
	}
	
	public List<FillMemoList> selectByMemoFlagKey(FillMemoFlagKey flagKey){
		return fillMemoListMapper.selectByMemoFlagKey(flagKey);
	}
	
	public FillMemoList selectByMemoListKey(FillMemoListKey key){
		return fillMemoListMapper.selectByPrimaryKey(key);
	}
	
	//删除备注，该标记下已无备注时同时删除标记
		public int deleteByMemoListKey(FillMemoFlagKey flagKey,FillMemoListKey listKey){
			fillMemoListMapper.deleteByPrimaryKey(listKey);
			if(0==fillMemoListMapper.selectCountBySubKey(listKey.getSubKey())){
				fillMemoFlagMapper.deleteByPrimaryKey(flagKey);
			}
			return 1;
		}
	
}
