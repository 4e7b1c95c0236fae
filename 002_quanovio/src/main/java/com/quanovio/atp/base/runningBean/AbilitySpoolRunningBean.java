/*
 * During bean-factory post-processing, sets the ability.spool.enable system property to whether a
 * spoolProviderAdapter bean is defined.
 */
package com.quanovio.atp.base.runningBean;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.ConfigurableEnvironment;

@Configuration
public class AbilitySpoolRunningBean implements BeanFactoryPostProcessor{

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {

        ConfigurableEnvironment environment = beanFactory.getBean(ConfigurableEnvironment.class);

        // Checks the bean definition without creating the bean.
        boolean isSpoolOn = beanFactory.containsBeanDefinition("spoolProviderAdapter");
        // The value is a Boolean object.
        environment.getSystemProperties().put("ability.spool.enable", isSpoolOn);
    }
}
