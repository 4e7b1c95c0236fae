/*
 * During bean-factory post-processing, picks the ability path from whether an
 * abilitySecurityConfig bean is defined. It publishes that path both as a system property and
 * through a static getter.
 */
package com.quanovio.atp.base.runningBean;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.ConfigurableEnvironment;

@Configuration
public class AbilityAuthRunningBean implements BeanFactoryPostProcessor{

    /**
     * Stays null until postProcessBeanFactory has run.
     */
    private static String abilityContext = null;

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {

        ConfigurableEnvironment environment = beanFactory.getBean(ConfigurableEnvironment.class);

        // The check reads bean definitions, so it works before any beans are created.
        boolean isAbilitySecurityOn = beanFactory.containsBeanDefinition("abilitySecurityConfig");
        // With an abilitySecurityConfig definition the path is /ability/auth; without one it is
        // /ability/noauth.
        abilityContext =  isAbilitySecurityOn ? "/ability/auth" : "/ability/noauth";
        environment.getSystemProperties().put("ability.context", abilityContext);
    }

    /**
     * Returns null if this is called before post-processing.
     */
    public static String getAbilityContext() {
        return abilityContext;
    }
}
