/*
 * Serves a fixed, in-memory tree of nine departments that the constructor builds and then freezes
 * as an unmodifiable collection. Every lookup is a linear scan of that collection. The mapper
 * returned by getDepartmentObjectMapper calls back into getDepartmentsByParentID to decide whether
 * a node has children. The root has id 0 and lists itself as its own parent.
 */
package com.ralvalor.tiger.security.service;

import com.ralvalor.tiger.security.entity.DepartmentObjectMapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * 简单部门服务。
 */
public class SimpleDepartmentService implements DepartmentService<SimpleDepartmentService.Depart> {
    
    private Collection<Depart> departs = new ArrayList<Depart>();
    
    public SimpleDepartmentService(){
        // The root is its own parent (0 under 0), and getDepartmentsByParentID skips such
        // self-parented entries, so the root never appears among its own children.
        departs.add(new Depart(0l, 0l, "希望公司", "1", "0", false));
        departs.add(new Depart(1l, 0l, "人力资源部", "2", "1", true));
        departs.add(new Depart(2l, 0l, "财务部", "2", "2", true));
        departs.add(new Depart(3l, 0l, "行政部", "2", "3", true));
        departs.add(new Depart(4l, 0l, "生产中心", "2", "4", false));
        departs.add(new Depart(5l, 4l, "生产一部", "3", "5", true));
        departs.add(new Depart(6l, 4l, "生产二部", "3", "6", true));
        departs.add(new Depart(7l, 5l, "物料科", "4", "7", true));
        departs.add(new Depart(8l, 5l, "安全科", "4", "8", true));
        // Replacing the list with an unmodifiable view makes getDepartments callers get an
        // UnsupportedOperationException if they try to add or remove entries.
        departs = Collections.unmodifiableCollection(departs);
    }
    
    @Override
    public DepartmentObjectMapper<Depart> getDepartmentObjectMapper() {
        return new DepartmentObjectMapper<SimpleDepartmentService.Depart>(){

            @Override
            public String getCode(Depart target) {
                // The code is taken from the id, not from the code field; in this data both hold
                // the same digits, e.g. id 5 and code "5".
                return target.getId().toString();
            }

            @Override
            public String getId(Depart target) {
                return target.getId().toString();
            }

            @Override
            public String getParentId(Depart target) {
                return target.getParent().toString();
            }

            @Override
            public String getTitle(Depart target) {
                return target.getTitle();
            }

            @Override
            public String getType(Depart target) {
                return target.getType();
            }

            @Override
            public boolean isChoice(Depart target) {
                return true;
            }

            @Override
            public boolean isLeafage(Depart target) {
                // Leaf status comes from the current children rather than the stored leafage flag:
                // for id 5 the scan finds 7 and 8, so the result is false.
                return  getDepartmentsByParentID(target.id).isEmpty();
            }

            @Override
            public Integer getLevel(Depart target) {
                return null;
            }};
    }

    @Override
    public Collection<Depart> getDepartments() {
        // Returns the shared unmodifiable view itself, not a copy.
        return departs;
    }
    
    class Depart implements Serializable{
        private static final long serialVersionUID = 1L;
        
        final Long id;
        final Long parent;
        final String title;
        final String type;
        final String code;
        final boolean leafage;
        

        public Depart(Long id, Long parent, String title, String type, String code, boolean leafage) {
            super();
            this.id = id;
            this.parent = parent;
            this.title = title;
            this.type = type;
            this.code = code;
            this.leafage = leafage;
        }

        public Long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public Long getParent() {
            return parent;
        }

        public boolean isLeafage() {
            return leafage;
        }

        public String getCode() {
            return code;
        }
    }

    @Override
    public Depart getDepartmentByID(Long id) {
        // Returns the first match; a null or unknown id matches nothing, so the result is null.
        for(Depart depart : departs){
            if(depart.getId().equals(id)){
                return depart;
            }
        }
        return null;
    }
    
    @Override
    public Depart getDepartmentByCode(String code){
        for(Depart depart : departs){
            if(depart.getCode().equals(code)){
                return depart;
            }
        }
        return null;    
    }

    @Override
    public Collection<Depart> getDepartmentsByParentID(Long parentID) {
        // A fresh list is built on each call, so callers may change it. Parent 0 yields ids 1 to
        // 4, parent 4 yields 5 and 6, and a leaf yields an empty list.
        Collection<Depart> result = new ArrayList<SimpleDepartmentService.Depart>();
        for(Depart depart : departs){
            //条件必须父节点关联一致并且自己的ID必要与父节点ID不一致。
            if(depart.getParent().equals(parentID) && !depart.getParent().equals(depart.getId())){
                result.add(depart);
            }
        }
        return result;
    }

    @Override
    public Depart getRootDepartment() {
        // The root is found by the fixed id 0 that the constructor gives it.
        return getDepartmentByID(0l);
    }
}
