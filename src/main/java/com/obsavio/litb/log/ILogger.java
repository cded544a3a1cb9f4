/*
 * Three single-message logging methods; LoggerFactory supplies the implementation that tags and
 * gates them.
 */
package com.obsavio.litb.log;

public interface ILogger {

	void d(String msg);

	void v(String msg);

	void w(String msg);
}
