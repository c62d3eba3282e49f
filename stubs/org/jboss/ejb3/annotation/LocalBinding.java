/*
 * Stand-in for the application server's LocalBinding annotation (no registry serves a jar that
 * holds it). It only lets the beans compile; the JNDI name it carries is read by the container.
 */
package org.jboss.ejb3.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Nombre JNDI local con el que el contenedor publica el bean.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LocalBinding {

    String jndiBinding();
}
