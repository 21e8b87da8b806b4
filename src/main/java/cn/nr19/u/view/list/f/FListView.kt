/*
 * FListView is only another name for IListView and adds no behaviour.
 */
package cn.nr19.u.view.list.f

import cn.nr19.u.view.list.i.IListView

typealias FListView = IListView
