// Stand-in for the app's web pages, which can't be had here: news, support and settings pages, novel issue pages,
// and the payment page, a billing stand-in that never takes a payment. Every page is built from StandInServers.state().
package com.mivilor.noveljuntion.stubs;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.mivilor.noveljuntion.stubs.StandInApi.first;
import static com.mivilor.noveljuntion.stubs.StandInApi.rows;
import static com.mivilor.noveljuntion.stubs.StandInApi.where;

class StandInPages {
    /** The HTML page at this path, or null if there is none. */
    static String page(String path, Map<String, String> q) {
        Map<String, String> user = first("users", "UserId", q.getOrDefault("sUserid", "0"));
        String who = user == null ? "guest" : user.get("FullName");
        Matcher issue = Pattern.compile("/novel/(\\d+)/(\\d+)\\.html").matcher(path);
        switch (path.toLowerCase()) {
            case "/njnews.aspx": {
                StringBuilder body = new StringBuilder("<p>Hello, " + esc(who) + ".</p><h2>New in the store</h2><ul>");
                for (Map<String, String> b : where("books", "Flag", "N"))
                    body.append("<li>").append(esc(b.get("Title"))).append(" by ").append(esc(b.get("AuthorName"))).append("</li>");
                body.append("</ul><h2>Latest novel issues</h2><ul>");
                for (Map<String, String> s : rows("serials")) {
                    Map<String, String> latest = StandInApi.latestIssue(s.get("id"));
                    if (latest != null) body.append("<li><a href=\"").append(StandInApi.API).append("/novel/").append(s.get("id")).append('/').append(latest.get("IssueNumber"))
                            .append(".html\">").append(esc(s.get("Title"))).append(", issue ").append(latest.get("IssueNumber")).append("</a> (").append(latest.get("ReleaseOn")).append(")</li>");
                }
                return html("News", body + "</ul>");
            }
            case "/njsupport.aspx":
                return html("Support", user == null ? "<p>Hello, guest. Log in to see your account here; use Forgot Password on the login screen if you need a new password.</p>"
                        : "<p>Hello, " + esc(who) + ". You are signed in as " + esc(user.get("EmailId")) + ".</p><p>Books in your library: "
                        + where("library", "UserId", user.get("UserId")).size() + ". Books in your cart: " + where("carts", "UserId", user.get("UserId")).size() + ".</p>");
            case "/njsettings.aspx": {
                if (user == null) return html("Settings", "<p>Hello, guest. Log in to see your settings.</p>");
                Map<String, String> plan = StandInApi.activePlan(user.get("UserId"));
                return html("Settings", "<p>Name: " + esc(who) + "</p><p>Email: " + esc(user.get("EmailId")) + "</p><p>Phone: " + esc(user.getOrDefault("phone", ""))
                        + "</p><p>Plan: " + (plan == null ? "no active plan" : esc(first("plans", "PlanId", plan.get("PlanId")).get("PlanName")) + " until " + plan.get("expirydate")) + "</p>");
            }
            case "/pum/subscriptionstartpayment.aspx": {
                Map<String, String> plan = first("plans", "PlanId", q.getOrDefault("planid", ""));
                user = first("users", "UserId", q.getOrDefault("userid", ""));
                return html("Payment", "<p>Plan: " + (plan == null ? "unknown plan" : esc(plan.get("PlanName")) + ", Rs " + plan.get("Amount")) + "</p><p>Customer: "
                        + (user == null ? "unknown" : esc(user.get("FullName"))) + "</p><p><b>Payment not completed.</b> This billing stand-in takes no payments, so no plan was activated.</p>");
            }
            default:
                if (!issue.matches()) return null;
                Map<String, String> s = first("serials", "id", issue.group(1)), i = first("issues", "SerialId", issue.group(1), "IssueNumber", issue.group(2));
                return s == null || i == null ? null : html(s.get("Title"), "<h2>Issue " + i.get("IssueNumber") + ": " + esc(i.get("Heading")) + "</h2><p><i>"
                        + i.get("ReleaseOn") + ", " + esc(s.get("AuthorName")) + "</i></p><p>" + esc(i.get("Text")) + "</p>");
        }
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
