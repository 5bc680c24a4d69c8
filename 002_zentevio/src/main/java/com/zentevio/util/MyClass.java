/*
 * Constructor ignores its int argument; p1 and p2 do nothing.
 */
package com.zentevio.util;

class MyClass extends ParentClass implements ParentInterface {

	public MyClass(int a) {
		super();
		
	}
	

	@Override
	public void p1() {
		
	}
	private void p2(){
		
	}

}
