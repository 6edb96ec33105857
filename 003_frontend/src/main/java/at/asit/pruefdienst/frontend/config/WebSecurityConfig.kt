package at.asit.pruefdienst.frontend.config

import org.springframework.beans.factory.annotation.Value
import org.springframework.boot.web.servlet.ServletListenerRegistrationBean
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.security.config.annotation.web.builders.HttpSecurity
import org.springframework.security.config.annotation.web.configuration.WebSecurityCustomizer
import org.springframework.security.core.userdetails.User
import org.springframework.security.core.userdetails.UserDetails
import org.springframework.security.core.userdetails.UserDetailsService
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder
import org.springframework.security.crypto.password.PasswordEncoder
import org.springframework.security.provisioning.InMemoryUserDetailsManager
import org.springframework.security.web.SecurityFilterChain
import org.springframework.security.web.firewall.HttpFirewall
import org.springframework.security.web.firewall.StrictHttpFirewall
import org.springframework.security.web.session.HttpSessionEventPublisher

@Configuration
class WebSecurityConfig(
        @Value("\${pruefdienst.csp.frame-ancestors}") private val frameAncestors: String,
        @Value("\${pruefdienst.actuator.user}") private val actuatorUser: String,
        @Value("\${pruefdienst.actuator.password}") private val actuatorPassword: String,
) {

    /**
     * This bean allows to track the HTTP sessions.
     */
    @Bean
    fun httpSessionEventPublisher(): ServletListenerRegistrationBean<HttpSessionEventPublisher> {
        // Turns servlet session creation and destruction into Spring application events.
        return ServletListenerRegistrationBean(HttpSessionEventPublisher())
    }

    private fun getCsp(): String {
        // @formatter:off
        return """
        default-src 'self';
        img-src 'self' data:;
        object-src 'none';
        base-uri 'none';
        frame-ancestors ${frameAncestors};
    """.trimIndent()
                // @formatter:on
                .replace("\n", "")
    }

    @Bean
    fun filterChain(http: HttpSecurity): SecurityFilterChain {
        return http
                .authorizeRequests { c -> c.requestMatchers("/actuator/**").hasRole("ACTUATOR").anyRequest().permitAll() }
                .httpBasic().and()
                .headers().contentSecurityPolicy(getCsp()).and()
                .frameOptions().disable().and()
                .csrf().disable()
                .build()
    }

    @Bean
    fun webSecurityCustomizer(): WebSecurityCustomizer {
        return WebSecurityCustomizer { it.ignoring().requestMatchers("/services/**") }
    }

    @Bean
    fun users(): UserDetailsService {
        // The password is checked through the PasswordEncoder bean, so the configured value must
        // be a BCrypt hash.
        val builder = User.builder().username(actuatorUser).password(actuatorPassword)
        val user: UserDetails = builder.roles("ACTUATOR").build()
        return InMemoryUserDetailsManager(user)
    }

    @Bean
    fun getHttpFirewall(): HttpFirewall {
        val strictHttpFirewall = StrictHttpFirewall()
        // Without this, the strict firewall rejects any URL containing ';', such as one carrying
        // ";jsessionid=".
        strictHttpFirewall.setAllowSemicolon(true)
        return strictHttpFirewall
    }

    /**
     * In order to use the Spring Security password encoder, it has to be
     * registered as bean in the application context.
     */
    @Bean
    fun passwordEncoder(): PasswordEncoder {
        return BCryptPasswordEncoder()
    }

}
