package com.cyvira.pim.dao;

import android.database.Cursor;

import com.cyvira.pim.BaseOpHandler;

import java.util.List;

public interface IDao <T>{
	public interface Todo<T> {
		boolean exec(T t, int cur, int max) throws Throwable;
	}
	
	List<T> query(BaseOpHandler bo);
	
	Cursor getIds();
	
	T getEntityByid(int id);
	
	void add(T item) throws Exception;
	
	int update(T entity);
	
	int delete(int id);
	
	int deleteAll();
	
	int enumAllTodo(Todo<T> todo, BaseOpHandler bo) throws Throwable;
	
	int isExist(T t);
	
	int getCount();
}
