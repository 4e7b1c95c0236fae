/*
 * Checks whether a mockPushMessageMapper bean is defined and records the result as the
 * ability.mock.enable system property.
 */
package com.quanovio.atp.base.runningBean;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * 有用到其他服务的可以mock服务。
 */
@Configuration
public class AbilityMockRunningBean implements BeanFactoryPostProcessor {

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {

        ConfigurableEnvironment environment = beanFactory.getBean(ConfigurableEnvironment.class);

        // The check reads definitions only and creates no bean.
        boolean isAbilityMockOn = beanFactory.containsBeanDefinition("mockPushMessageMapper");
        // Stores a Boolean object, not the text true or false.
        environment.getSystemProperties().put("ability.mock.enable", isAbilityMockOn);
    }
}
